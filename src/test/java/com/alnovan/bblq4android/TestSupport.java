package com.alnovan.bblq4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovan.bblq4android.backend.BackendServer;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.WebFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadavex.mytools.utils.MyBaseUtils;

import com.alnovan.bblq4android.utils.TaskService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the replacement backend on a free loopback port (the app finds it through
 * the bblq.baseUrl setting), screens opened as the app opens them and closed after each test,
 * waiting for answers, and users signed in, set up and funded through the backend.
 */
public abstract class TestSupport {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** One backend for the run: a test in another sandbox (native graphics) loads these classes anew. */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend() == null) System.setProperty("bblq.baseUrl", BackendServer.start(0).getBaseUrl());
    }

    static String backend() {
        return System.getProperty("bblq.baseUrl");
    }

    @Before
    public void resetApp() {
        Global.getInstance().setUser(null);
        Global.getInstance().setmUserInfo(null);
        // Containers left on the static bus by code outside these helpers keep lower indices, so only ours react.
        ContainerActivity.countContainer += 1000;
    }

    @After
    public void closeScreens() {
        // Answers still on their way land while the screens live, not in a later test.
        answered();
        // The bus is process-wide: activities left registered would react in later tests.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    // ---- screens ----

    /** Starts an activity as Android does; it is destroyed after the test. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** A container as the app opens it: by CONTAINER_TAG, with an optional "data" extra. */
    ContainerActivity open(String tag, String data) {
        return open(ContainerActivity.class, new Intent(Global.CONTAINER)
                .putExtra(ContainerActivity.CONTAINER_TAG, tag).putExtra("data", data));
    }

    ContainerActivity open(String tag) {
        return open(tag, null);
    }

    /** Opens the activity the app started last. */
    ContainerActivity follow() {
        Intent next = nextIntent();
        assertNotNull("no screen started", next);
        return open(ContainerActivity.class, next);
    }

    /** The user leaves a screen for good (it is destroyed). */
    void leave(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) c.pause().stop().destroy();
        opened.removeIf(c -> c.get() == a);
    }

    /** The system recreates a screen (as on rotation); returns the new instance. */
    ContainerActivity recreate(ContainerActivity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) a = (ContainerActivity) c.recreate().get();
        idle();
        return a;
    }

    /** The user comes back to a screen. */
    void comeBack(Activity a) {
        for (ActivityController<?> c : opened) if (c.get() == a) c.pause().resume();
    }

    /** MINE once the signed-in user's info has come from the server. */
    ContainerActivity mine() {
        ContainerActivity page = open(ContainerActivity.MINE);
        waitFor(visible(page, R.id.lay_sign_fragment_mine));
        return page;
    }

    /** The activity the app asked Android to start next, or null. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app asked Android to open next (the CONTAINER_TAG of the intent), or null. */
    static String nextScreen() {
        Intent next = nextIntent();
        return next == null ? null : next.getStringExtra(ContainerActivity.CONTAINER_TAG);
    }

    /** Waits until every request on its way (OkHttp names its thread after the call) is answered, then runs the answers. */
    static void answered() {
        waitFor(() -> inFlight() == 0 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        idle();
    }

    /** Requests of the app's current client not yet answered, also those still waiting for a thread. */
    static int inFlight() throws Exception {
        Object handler = Proxy.getInvocationHandler(Global.getInstance().getTaskServiceMain());
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
    }

    /** Requests reach the backend a while after they are sent. */
    static Interceptor slow() {
        return chain -> {
            LockSupport.parkNanos(400_000_000L);
            return chain.proceed(chain.request());
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not reached");
    }

    /** The page (fragment) a container shows. */
    static Fragment shown(ContainerActivity page) {
        idle();
        return page.getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
    }

    static Callable<Boolean> visible(Activity page, int id) {
        return () -> page.findViewById(id) != null && page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity page, int id) {
        idle();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** All texts shown in a view tree, each followed by "|". */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static void click(Activity page, int id) {
        idle();
        page.findViewById(id).performClick();
    }

    static void back(ContainerActivity page) {
        idle();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** An order on the bus, as the pages send them. */
    static void post(String order, Object data) {
        EventBus.getDefault().post(new EventOrder(order, data));
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    // ---- the backend ----

    /** Until the app starts again (each test), its requests go through the interceptor. */
    static void serveThrough(Interceptor interceptor) throws Exception {
        Field service = Global.class.getDeclaredField("mTaskServiceMain");
        service.setAccessible(true);
        service.set(Global.getInstance(), new Retrofit.Builder().baseUrl(backend())
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(TaskService.class));
    }

    /** Answers requests to a path (as "/bblq/user/info") with the JSON, as the server would; others reach the backend. */
    static Interceptor answering(String path, String json) {
        return chain -> !chain.request().url().encodedPath().equals(path) ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    static final String REFUSED = "{\"state\":false,\"error\":\"服务器拒绝\",\"error_code\":\"29999\"}";

    /** A GET on the backend, answered as JSON. */
    static JsonObject get(String pathAndQuery) throws Exception {
        return send(pathAndQuery, null);
    }

    /** A request to the backend (a POST of the JSON body if there is one), answered as JSON. */
    static JsonObject send(String pathAndQuery, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend() + pathAndQuery).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** What the backend logged (a line for each request it answered) while the action ran and the app settled. */
    static String requestsDuring(Callable<?> action) throws Exception {
        return backendLog(action, null, 15);
    }

    /** As requestsDuring, first waiting (up to 10 s) until the log holds the expected line. */
    static String requestsDuring(Callable<?> action, String expected) throws Exception {
        return backendLog(action, expected, 15);
    }

    private static String backendLog(Callable<?> action, String expected, int settleRounds) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            action.call();
            long end = System.currentTimeMillis() + 10000;
            while (expected != null && !log.toString("UTF-8").contains(expected) && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            for (int i = 0; i < settleRounds; i++) {
                idle();
                Thread.sleep(40);
            }
        } finally {
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }

    /** Requests a code and returns it as the SMS gateway (the backend's log) delivers it. */
    static String codeFor(String phone, int type) throws Exception {
        String log = backendLog(() -> get("bblq/get-phone-captcha?phone=" + phone + "&type=" + type), null, 0);
        Matcher m = Pattern.compile("to " + phone + ": code (\\d+)").matcher(log);
        if (!m.find()) fail("no code sent to " + phone);
        return m.group(1);
    }

    /** Logs a user in at the backend, optionally through ZhiMa (type 3), and stores it in Global. */
    static User signIn(String phone, boolean verified) throws Exception {
        JsonObject answer = send("bblq/user/login", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + codeFor(phone, 1) + "\"}");
        User user = new Gson().fromJson(answer.get("result"), User.class);
        if (verified) {
            get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=110101199003077777");
            get("bblq/user/authentication/callback?token=" + user.token);
            user.type = User.ZHIMA_PASS;
        }
        Global.getInstance().setUser(user);
        return user;
    }

    static JsonObject info(User user) throws Exception {
        return get("bblq/user/info?token=" + user.token).getAsJsonObject("result");
    }

    /** user/update at the backend, as the app (or another device of the user) sends it. */
    static void update(User user, String... fieldsAndValues) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) body.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        assertTrue(send("bblq/user/update?token=" + user.token, body.toString()).get("state").getAsBoolean());
    }

    /** Recharges through an Alipay order that the payment provider then reports paid. */
    static void giveMoney(User user, float amount) throws Exception {
        String order = get("bblq/alipay/charge/init?token=" + user.token + "&charge=" + amount).getAsJsonObject("result")
                .get("outtradeno").getAsString().replaceAll("^out_trade_no=([^&]+).*", "$1");
        get("pay-side/notify?outtradeno=" + order);
    }

    /** A verified user with the money (if any), optionally device password 1234 and two security questions. */
    static User renter(String phone, float money, boolean password, boolean questions) throws Exception {
        User user = signIn(phone, true);
        if (money > 0) giveMoney(user, money);
        if (password) update(user, "storagepass", MyBaseUtils.md5("1234"));
        if (questions) update(user, "question", "{\"1\":\"q1\",\"2\":\"q2\"}", "answer", "{\"1\":\"a1\",\"2\":\"a2\"}");
        return user;
    }

    /** The asset page WebFragment shows, with its title. */
    static void assertWebPage(ContainerActivity page, String title, String asset) throws Exception {
        assertTrue(shown(page) instanceof WebFragment);
        assertEquals(title, text(page, R.id.tv_title_fragment_web));
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) page.findViewById(R.id.wv_content_fragment_web)).getLastLoadedUrl());
        page.getAssets().open(asset).close();
    }
}
