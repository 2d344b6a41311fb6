package com.alnovan.bblq4android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyCallBack;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.activity.MainActivity;
import com.alnovan.bblq4android.view.fragment.SetDevicePasswordFragment;
import com.quadavex.mytools.utils.MyBaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J2 home check, J4 sign-in gates, J5 server answers (MyCallBack). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndGatesTest extends TestSupport {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void reset() {
        Global.getInstance().setUser(null);
        ContainerActivity.countContainer = 0;
    }

    @After
    public void closeActivities() {
        // The bus is process-wide: activities left registered would react in later tests.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String awaitScreen() {
        final String[] tag = new String[1];
        waitFor(() -> (tag[0] = nextScreen()) != null);
        return tag[0];
    }

    /** A verified user with 100 in the wallet (a paid recharge order) and device password 1234. */
    private static User readyUser(String phone) throws Exception {
        User user = signIn(phone, true);
        String order = get("bblq/alipay/charge/init?token=" + user.token + "&charge=100").getAsJsonObject("result")
                .get("outtradeno").getAsString().replaceAll("^out_trade_no=([^&]+).*", "$1");
        get("pay-side/notify?outtradeno=" + order);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "bblq/user/update?token=" + user.token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"storagepass\":\"" + MyBaseUtils.md5("1234") + "\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return user;
    }

    @Test
    public void homeSendsToTheBoxInUseBeforeTheBall() throws Exception {
        User user = readyUser("13810000001");
        assertEquals(true, get("bblq/device/usestoragebox?token=" + user.token + "&sn=10000002").get("state").getAsBoolean());
        get("bblq/device/useball?token=" + user.token + "&sn=10000001");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(home);
        assertEquals(ContainerActivity.USE_BOX, awaitScreen());

        get("bblq/device/closestoragebox?token=" + user.token);
        home.pause().resume();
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
        assertNull(g.getUser(false));
        assertEquals(ContainerActivity.LOGIN, nextScreen());
        User user = signIn("13810000011", false);
        g.getUser(false);
        assertEquals(ContainerActivity.ZHIMA, nextScreen());

        // Type 2 at the backend (identity sent, ZhiMa not done): the score is refused, the user stays 2.
        get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=110101199003077777");
        user.type = User.IDCARD_PASS;
        g.setUser(user);
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            g.getUser(false);
            waitFor(() -> log.toString("UTF-8").contains("zhimascore -> 21122"));
        } finally {
            System.setOut(out);
        }
        for (int i = 0; i < 15; i++) { // let the logged answer reach the main looper
            waitFor(() -> true);
            Thread.sleep(20);
        }
        assertEquals(User.IDCARD_PASS, g.getUser(true).type);
        assertNull(nextScreen());

        // Verified at the backend: the score's bizNo makes the stored user type 3.
        User verified = signIn("13810000012", true);
        verified.type = User.IDCARD_PASS;
        g.setUser(verified);
        g.getUser(false);
        waitFor(() -> g.getUser(true).type == User.ZHIMA_PASS);
    }

    @Test
    public void homeScanAndMineFollowTheUserType() throws Exception {
        User user = signIn("13810000021", false);
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.tv_scan_activity_main).performClick();
        assertEquals(ContainerActivity.ZHIMA, nextScreen()); // from Global.getUser(false), not SCAN
        assertNull(nextScreen());
        home.findViewById(R.id.iv_mine_activity_main).performClick();
        assertEquals(ContainerActivity.ZHIMA, nextScreen());

        user.type = User.ZHIMA_PASS;
        Global.getInstance().setUser(user);
        home.findViewById(R.id.tv_scan_activity_main).performClick();
        assertNull(nextScreen()); // no camera permission yet: only the request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.tv_scan_activity_main).performClick();
        assertEquals(ContainerActivity.SCAN, nextScreen());
        home.findViewById(R.id.iv_mine_activity_main).performClick();
        assertEquals(ContainerActivity.MINE, nextScreen());
    }

    @Test
    public void tokenErrorClearsTheUserAndOpensLogin() throws Exception {
        User user = signIn("13810000031", true);
        get("bblq/user/logout?token=" + user.token);
        final ContainerActivity page = open(ContainerActivity.class, new Intent(Global.CONTAINER));
        open(MainActivity.class, null); // its home check meets the dead token
        waitFor(() -> page.isFinishing());
        assertNull(Global.getInstance().getUser(true));
        assertEquals(ContainerActivity.LOGIN, nextScreen());
    }

    @Test
    public void deviceAnswersShowInTheTopContainer() throws Exception {
        final ContainerActivity page = open(ContainerActivity.class, new Intent(Global.CONTAINER));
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
        params.put("token", readyUser("13810000041").token);
        params.put("sn", "10000003"); // every box busy: 20111
        Global.getInstance().getTaskServiceMain().useBox(params).enqueue(new MyCallBack<>(listener));
        waitFor(() -> "没有空闲的储物柜".equals(ShadowToast.getTextOfLatestToast()));

        params.put("token", signIn("13810000042", true).token); // no device password: 20306
        params.put("sn", "10000002");
        Global.getInstance().getTaskServiceMain().useBox(params).enqueue(new MyCallBack<>(listener));
        waitFor(() -> {
            Fragment f = page.getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
            return f instanceof SetDevicePasswordFragment;
        });
        assertFalse(toListener[0]);
    }

    @Test
    public void failedCallWithoutNetworkSaysSo() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String baseUrl = System.getProperty("bblq.baseUrl");
        System.setProperty("bblq.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Global.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            User user = new User();
            user.token = "t";
            Global.getInstance().setUser(user);
            open(MainActivity.class, null); // its home check fails
            waitFor(() -> "无网络连接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("bblq.baseUrl", baseUrl);
            Global.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
