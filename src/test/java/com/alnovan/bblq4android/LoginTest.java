/*
 * Robolectric tests of the login page: phone and code checks on the page, the verification code
 * countdown, a full sign-in with a location fix, and answers that arrive after the page is gone.
 * Every tap goes through tap(), which first waits out the app's fast-click window.
 */
package com.alnovan.bblq4android;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    /**
     * Without the pause, a tap within 500 ms of the previous one would be dropped and its
     * assertions would see nothing happen.
     */
    private static void tap(ContainerActivity page, int id) throws InterruptedException {
        Thread.sleep(510); // MyBaseUtils.isFastClick lets one click through per 500 ms
        click(page, id);
    }

    @Test
    public void newUserLogsInWithCodeAndLocationThenVerifies() throws Exception {
        // Grants fine location and sets a last known GPS fix, so a position is already available
        // when the login runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.2);
        fix.setLongitude(116.2);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final ContainerActivity page = open(ContainerActivity.LOGIN);

        type(page, R.id.ed_phone_activity_login, "13800000001");
        tap(page, R.id.tv_get_verify_code_activity_login);
        waitToast("发送成功");
        idle(1);
        // One second after the code is sent, the label shows the remaining countdown in place of
        // its text.
        assertEquals("30s", text(page, R.id.tv_get_verify_code_activity_login));

        type(page, R.id.ed_verify_code_activity_login, codeFor("13800000001", 1));
        tap(page, R.id.tv_done_activity_login);
        waitFor(() -> page.isFinishing());
        User user = Global.getInstance().getUser(true);
        assertEquals("13800000001", user.phone);
        // A new user is not verified, so once the page finishes, the app goes on to ZHIMA.
        assertEquals(ContainerActivity.ZHIMA, nextScreen());
    }

    @Test // the countdown clears the label, and the layout's hint shows 获取验证码 again in red
    public void getCodeLabelComesBackAfterTheCountdown() throws Exception {
        ContainerActivity page = open(ContainerActivity.LOGIN);
        type(page, R.id.ed_phone_activity_login, "13800000003");
        tap(page, R.id.tv_get_verify_code_activity_login);
        // Thirty-two seconds outlast the countdown, which read 30s one second in.
        idle(32);
        TextView label = page.findViewById(R.id.tv_get_verify_code_activity_login);
        assertEquals("", label.getText().toString());
        assertEquals("获取验证码", String.valueOf(label.getHint()));
        assertEquals(label.getCurrentTextColor(), label.getCurrentHintTextColor());
    }

    @Test // answers that come after the page has gone are dropped; a sign-in without a user still closes the page
    public void lateAnswersAndALoginWithoutUser() throws Exception {
        serveThrough(slow());
        ContainerActivity page = open(ContainerActivity.LOGIN);
        type(page, R.id.ed_phone_activity_login, "13800000004");
        tap(page, R.id.tv_get_verify_code_activity_login);
        // The code request is still in flight when the page is left. answered() waits for it, and
        // the late answer must not fail on the closed page.
        leave(page);
        answered();

        // Only the login path is stubbed, with state true and no user, so the code typed below
        // needs no match at the backend.
        serveThrough(answering("/bblq/user/login", "{\"state\":true}"));
        ContainerActivity again = open(ContainerActivity.LOGIN);
        type(again, R.id.ed_phone_activity_login, "13800000004");
        type(again, R.id.ed_verify_code_activity_login, "1234");
        tap(again, R.id.tv_done_activity_login);
        waitFor(() -> again.isFinishing());
        assertNull(Global.getInstance().getUser(true));
    }

    @Test
    public void badPhoneAndEmptyCodeAreRefusedOnThePage() throws Exception {
        ContainerActivity page = open(ContainerActivity.LOGIN);
        type(page, R.id.ed_phone_activity_login, "12345");
        tap(page, R.id.tv_get_verify_code_activity_login);
        // A five-digit number fails the phone check on the page, with a toast.
        assertEquals("请输入正确的手机号", toast());
        type(page, R.id.ed_phone_activity_login, "13800000002");
        tap(page, R.id.tv_done_activity_login);
        // Done with an empty code field is refused by its own toast, and no user is stored.
        assertEquals("验证码不能为空", toast());
        assertNull(Global.getInstance().getUser(true));
    }
}
