/*
 * Robolectric tests of the ZhiMa verification flow and of the user type moving from PHONE_PASS
 * through IDCARD_PASS to ZHIMA_PASS. sendIdentity signs in, fills the ZHIMA form and presses next.
 * type() reads the type Global currently holds, and tests poll it with waitFor because upgrades
 * arrive only after server replies. typeTwo marks a user IDCARD_PASS only in Global, so the
 * server's own record decides whether later score requests succeed.
 */
package com.alnovan.bblq4android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.ZhiMaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alnovan.bblq4android.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhiMaTest extends TestSupport {
    /**
     * Sent as the identity number, both from the form and in the direct init request of
     * noUpgradeWhileTheServerRefuses.
     */
    static final String ID_NO = "110101199003077777";

    private ContainerActivity sendIdentity(String phone) throws Exception {
        signIn(phone, false);
        ContainerActivity page = open(ContainerActivity.ZHIMA);
        type(page, ed_name_fragment_zhi_ma, "张三");
        type(page, ed_id_number_fragment_zhi_ma, ID_NO);
        click(page, btn_next_fragment_zhi_ma);
        return page;
    }

    private static int type() {
        return Global.getInstance().getUser(true).type;
    }

    private static User typeTwo(User user) {
        user.type = User.IDCARD_PASS;
        Global.getInstance().setUser(user);
        return user;
    }

    @Test
    public void identityOpensAlipayAndTheReturnMakesTheUserVerified() throws Exception {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "wallet.app";
        alipay.activityInfo.name = "wallet.app.Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
        ContainerActivity page = sendIdentity("13840000021");
        // An array because the lambda cannot assign a local variable; waitFor retries until an
        // intent appears.
        Intent[] link = new Intent[1];
        waitFor(() -> (link[0] = nextIntent()) != null);
        Uri uri = link[0].getData();
        // Splitting on '&' keeps only the part before the first '&', which holds the scheme, path
        // and appId; the url parameter checked next comes after it.
        assertEquals("alipays://platformapi/startapp?appId=20000067", link[0].getDataString().split("&")[0]);
        assertTrue(uri.getQueryParameter("url").startsWith(backend() + "zhima-side/auth?biz_no="));
        assertEquals("张三", info(Global.getInstance().getUser(true)).get("name").getAsString());
        // The type is still PHONE_PASS while Alipay is open; the upgrade to ZHIMA_PASS comes only
        // after returning to the page.
        assertEquals(User.PHONE_PASS, type());
        comeBack(page);
        waitFor(() -> type() == User.ZHIMA_PASS);
    }

    @Test // without Alipay
    public void withoutAlipayTheDownloadIsOffered() throws Exception {
        sendIdentity("13840000022");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否下载并安装支付宝完成认证?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://m.alipay.com", nextIntent().getDataString());
    }

    @Test // a refused identity shows the server's error and keeps the page
    public void refusedIdentityToastsTheErrorAndStays() throws Exception {
        signIn("13840000026", false);
        ContainerActivity page = open(ContainerActivity.ZHIMA);
        // With no name and a five-digit number, the server's error is toasted, the fragment stays
        // and no intent starts.
        type(page, ed_id_number_fragment_zhi_ma, "12345");
        click(page, btn_next_fragment_zhi_ma);
        waitToast("请输入正确的姓名和身份证号");
        assertTrue(shown(page) instanceof ZhiMaFragment);
        assertNull(nextIntent());
    }

    @Test
    public void scoreDoneMakesTheUserVerifiedAndFinishes() throws Exception {
        // Marking the user IDCARD_PASS first lets the score page's done button lead to ZHIMA_PASS
        // and finish the page.
        typeTwo(signIn("13840000023", true));
        ContainerActivity page = open(ContainerActivity.ZHIMASCORE);
        click(page, btn_done_fragment_zhima_score);
        waitFor(page::isFinishing);
        assertEquals(User.ZHIMA_PASS, type());
    }

    @Test // Global.getUser(false) fetches the score of a type-2 user through ZhiMaFragment.getScore()
    public void aTypeTwoUserIsUpgradedWhenTheAppReadsIt() throws Exception {
        User user = typeTwo(signIn("13840000024", true));
        // getUser(false) returns the same object at once; the upgrade to ZHIMA_PASS lands later,
        // and no screen opens for it.
        assertSame(user, Global.getInstance().getUser(false));
        waitFor(() -> type() == User.ZHIMA_PASS);
        assertNull(nextScreen());
    }

    @Test // type upgrades need the server's yes: no callback before the identity, no score before authorisation
    public void noUpgradeWhileTheServerRefuses() throws Exception {
        User user = signIn("13840000025", false);
        // Before any identity is sent, opening the form triggers a callback request that the
        // server answers with 21121, and the type stays PHONE_PASS.
        assertTrue(requestsDuring(() -> open(ContainerActivity.ZHIMA), "callback -> 21121").contains("callback -> 21121"));
        assertEquals(User.PHONE_PASS, type());
        get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=" + ID_NO);
        typeTwo(user);
        ContainerActivity page = open(ContainerActivity.ZHIMASCORE);
        assertTrue(requestsDuring(() -> {
            click(page, btn_done_fragment_zhima_score);
            return Global.getInstance().getUser(false);
        }, "zhimascore -> 21122").contains("zhimascore -> 21122"));
        assertFalse(page.isFinishing());
        assertEquals(User.IDCARD_PASS, type());
    }
}
