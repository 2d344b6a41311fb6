/*
 * Robolectric tests of the home screen's start-up check and the gates that send a user to login,
 * ZhiMa verification or the page they asked for, depending on sign-in state and user type. They
 * also cover how MyCallBack turns backend answers into a toast, a fragment in the top container or
 * a cleared user. Screens the app tried to open are read through nextScreen, and waitFor polls
 * until callbacks have run. The last test points the app at a closed local port with no active
 * network, then restores the base URL and calls init again.
 */
package com.alnovan.bblq4android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.activity.MainActivity;
import com.alnovan.bblq4android.view.fragment.SetDevicePasswordFragment;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home check, sign-in gates, server answers (MyCallBack). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndGatesTest extends TestSupport {
    /**
     * Polls nextScreen until a tag appears and returns it. Each nextScreen call takes the tag it
     * returns, so the one-element array keeps the value the lambda saw.
     */
    private static String awaitScreen() {
        final String[] tag = new String[1];
        waitFor(() -> (tag[0] = nextScreen()) != null);
        return tag[0];
    }

    @Test
    public void homeSendsToTheBoxInUseBeforeTheBall() throws Exception {
        // A box and a ball are both in use, and home must send the user to the box first.
        User user = renter("13810000001", 100, true, false);
        assertEquals(true, get("bblq/device/usestoragebox?token=" + user.token + "&sn=10000002").get("state").getAsBoolean());
        get("bblq/device/useball?token=" + user.token + "&sn=10000001");
        MainActivity home = open(MainActivity.class, null);
        assertEquals(ContainerActivity.USE_BOX, awaitScreen());

        get("bblq/device/closestoragebox?token=" + user.token);
        // Once the box is closed, coming back to home must send the user to the ball in use.
        comeBack(home);
        assertEquals(ContainerActivity.USE_BALL, awaitScreen());
    }

    @Test
    public void zhiMaLinkMakesTheUserVerified() throws Exception {
        final User user = signIn("13810000002", false);
        get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=110101199003077777");
        open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bblq://zhima?android=1")));
        waitFor(() -> Global.getInstance().getUser(true).type == User.ZHIMA_PASS);
    }

    @Test
    public void getUserOpensLoginOrZhiMaOrFetchesTheScore() throws Exception {
        final Global g = Global.getInstance();
        // Signed out: getUser(false) returns null and asks for LOGIN.
        assertNull(g.getUser(false));
        assertEquals(ContainerActivity.LOGIN, nextScreen());
        User user = signIn("13810000011", false);
        g.getUser(false);
        // Signed in but unverified: getUser(false) asks for ZHIMA instead.
        assertEquals(ContainerActivity.ZHIMA, nextScreen());

        // Type 2 at the backend (identity sent, ZhiMa not done): the score is refused, the user stays 2.
        get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=110101199003077777");
        user.type = User.IDCARD_PASS;
        g.setUser(user);
        // The request log must show the score call answered with code 21122. After that refusal
        // the type stays IDCARD_PASS and no screen opens.
        assertTrue(requestsDuring(() -> g.getUser(false), "zhimascore -> 21122").contains("zhimascore -> 21122"));
        assertEquals(User.IDCARD_PASS, g.getUser(true).type);
        assertNull(nextScreen());

        // Verified at the backend: the score's bizNo makes the stored user type 3.
        User verified = signIn("13810000012", true);
        verified.type = User.IDCARD_PASS;
        g.setUser(verified);
        g.getUser(false);
        // The upgrade happens after the score answer arrives, so it is polled for.
        waitFor(() -> g.getUser(true).type == User.ZHIMA_PASS);
    }

    @Test
    public void homeScanAndMineFollowTheUserType() throws Exception {
        User user = signIn("13810000021", false);
        MainActivity home = open(MainActivity.class, null);
        click(home, R.id.tv_scan_activity_main);
        assertEquals(ContainerActivity.ZHIMA, nextScreen()); // from Global.getUser(false), not SCAN
        // The scan tap opens only ZHIMA, with no SCAN screen queued behind it.
        assertNull(nextScreen());
        click(home, R.id.iv_mine_activity_main);
        assertEquals(ContainerActivity.ZHIMA, nextScreen());

        user.type = User.ZHIMA_PASS;
        Global.getInstance().setUser(user);
        click(home, R.id.tv_scan_activity_main);
        assertNull(nextScreen()); // no camera permission yet: only the request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.tv_scan_activity_main);
        // Once camera permission is granted, the same tap reaches SCAN, and mine reaches MINE.
        assertEquals(ContainerActivity.SCAN, nextScreen());
        click(home, R.id.iv_mine_activity_main);
        assertEquals(ContainerActivity.MINE, nextScreen());
    }

    @Test
    public void tokenErrorClearsTheUserAndOpensLogin() throws Exception {
        User user = signIn("13810000031", true);
        get("bblq/user/logout?token=" + user.token);
        // A bare container stands in for a page that is already open. The token error must finish
        // it, clear the stored user and open LOGIN.
        final ContainerActivity page = open(ContainerActivity.class, new Intent(Global.CONTAINER));
        open(MainActivity.class, null); // its home check meets the dead token
        waitFor(() -> page.isFinishing());
        assertNull(Global.getInstance().getUser(true));
        assertEquals(ContainerActivity.LOGIN, nextScreen());
    }

    @Test
    public void deviceAnswersShowInTheTopContainer() throws Exception {
        final ContainerActivity page = open(ContainerActivity.class, new Intent(Global.CONTAINER));
        // Set if either listener method runs. Both answers below must be handled by MyCallBack
        // itself, leaving it false.
        final boolean[] toListener = new boolean[1];
        MyCallBack.Lisener<ResultData<UseData>> listener = new MyCallBack.Lisener<ResultData<UseData>>() {
            @Override
            public void doWhat(ResultData<UseData> data) {
                toListener[0] = true;
            }

            @Override
            public void error(Call<ResultData<UseData>> call, Throwable t) {
                toListener[0] = true;
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", renter("13810000041", 100, true, false).token);
        params.put("sn", "10000003"); // every box busy: 20111
        Global.getInstance().getTaskServiceMain().useBox(params).enqueue(new MyCallBack<>(listener));
        // Code 20111 ends in this toast instead of reaching the listener.
        waitToast("没有空闲的储物柜");

        params.put("token", signIn("13810000042", true).token); // no device password: 20306
        params.put("sn", "10000002");
        Global.getInstance().getTaskServiceMain().useBox(params).enqueue(new MyCallBack<>(listener));
        // Code 20306 shows the device password fragment inside the existing top container.
        waitFor(() -> shown(page) instanceof SetDevicePasswordFragment);
        assertFalse(toListener[0]);
    }

    @Test
    public void failedCallWithoutNetworkSaysSo() throws Exception {
        // Binding port 0 and then closing it yields a local port nothing listens on, so every call
        // fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String baseUrl = System.getProperty("bblq.baseUrl");
        System.setProperty("bblq.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // init rebuilds the service with the new base URL. The finally block calls it again so
        // later tests reach the normal backend.
        Global.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, together with the failed connection, must give the no-network
            // toast.
            shadowOf(cm).setActiveNetworkInfo(null);
            User user = new User();
            user.token = "t";
            Global.getInstance().setUser(user);
            open(MainActivity.class, null); // its home check fails
            waitToast("无网络连接");
        } finally {
            System.setProperty("bblq.baseUrl", baseUrl);
            Global.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
