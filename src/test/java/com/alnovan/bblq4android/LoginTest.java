package com.alnovan.bblq4android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    private ContainerActivity openLogin() {
        return Robolectric.buildActivity(ContainerActivity.class,
                new Intent(Global.CONTAINER).putExtra(ContainerActivity.CONTAINER_TAG, ContainerActivity.LOGIN)).setup().get();
    }

    private static void tap(ContainerActivity page, int id) throws InterruptedException {
        Thread.sleep(510); // MyBaseUtils.isFastClick lets one click through per 500 ms
        page.findViewById(id).performClick();
    }

    @Test
    public void newUserLogsInWithCodeAndLocationThenVerifies() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.2);
        fix.setLongitude(116.2);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Global.getInstance().setUser(null);
        final ContainerActivity page = openLogin();

        ((EditText) page.findViewById(R.id.ed_phone_activity_login)).setText("13800000001");
        tap(page, R.id.tv_get_verify_code_activity_login);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("30s", ((android.widget.TextView) page.findViewById(R.id.tv_get_verify_code_activity_login)).getText().toString());

        ((EditText) page.findViewById(R.id.ed_verify_code_activity_login)).setText(codeFor("13800000001", 1));
        tap(page, R.id.tv_done_activity_login);
        waitFor(() -> page.isFinishing());
        User user = Global.getInstance().getUser(true);
        assertEquals("13800000001", user.phone);
        assertEquals(ContainerActivity.ZHIMA, nextScreen());
    }

    @Test
    public void badPhoneAndEmptyCodeAreRefusedOnThePage() throws Exception {
        Global.getInstance().setUser(null);
        ContainerActivity page = openLogin();
        ((EditText) page.findViewById(R.id.ed_phone_activity_login)).setText("12345");
        tap(page, R.id.tv_get_verify_code_activity_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.ed_phone_activity_login)).setText("13800000002");
        tap(page, R.id.tv_done_activity_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Global.getInstance().getUser(true));
    }
}
