package com.alnovan.bblq4android;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.MyZXingView;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.alnovan.bblq4android.view.fragment.InputDeviceNumberFragment;
import com.alnovan.bblq4android.view.fragment.PutMoneyFragment;
import com.alnovan.bblq4android.view.fragment.SafeFragment;
import com.alnovan.bblq4android.view.fragment.ScanCodeFragment;
import com.alnovan.bblq4android.view.fragment.SetDevicePasswordFragment;
import com.alnovan.bblq4android.view.fragment.TimerDialog;
import com.alnovan.bblq4android.view.fragment.UseBallFragment;
import com.alnovan.bblq4android.view.fragment.UseBoxFragment;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadavex.mytools.utils.MyBaseUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8–J12: scan a device, take a ball or open a box through the TimerDialog, the in-use and result pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUseTest extends TestSupport {
    static final String TIMEOUT = "开锁超时，请确保网络环境通畅，并重试";

    @Before
    public void reset() throws Exception {
        // A fresh process has an empty bus: pages other tests left open would otherwise take the orders.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ContainerActivity.countContainer = 0;
        Global.getInstance().setDevicePassword(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // ---- the jobs ----

    @Test
    public void scannedDeviceCodeShowsBallAndBoxChoices() throws Exception { // J8
        User u = user("13820000001", false, false, false);
        ContainerActivity page = open(ContainerActivity.SCAN, null);
        scan(page, "https://d.example/device?sn=10000002");
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        int free = get("bblq/device/state?token=" + u.token + "&sn=10000002").getAsJsonObject("result").get("freeStorageBox").getAsInt();
        assertEquals("储物(空位" + free + "个)", text(page, R.id.btn_box_fragment_scan_code));
        assertTrue(page.findViewById(R.id.btn_box_fragment_scan_code).isEnabled());
        assertFalse(page.findViewById(R.id.btn_ball_fragment_scan_code).isEnabled());
    }

    @Test
    public void takenBallIsConfirmedByTheTimerAndShown() throws Exception { // J9
        user("13820000002", true, true, true);
        ContainerActivity page = open(ContainerActivity.SCAN, null);
        chooseAndDone(page, "10000001", R.id.btn_ball_fragment_scan_code);
        confirmThroughTimer(page);
        assertTrue(shown(page) instanceof UseBallFragment);
        assertNotEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
        get("device-side/returnball?sn=10000001&ballSn=" + text(page, R.id.tv_use_sn_fragment_use_ball)); // back for other tests
    }

    @Test
    public void ballInUseShowsItsCostAndEndsInTheResultWhenReturned() throws Exception { // J10
        User u = user("13820000003", true, true, true);
        JsonObject ball = get("bblq/device/useball?token=" + u.token + "&sn=10000001").getAsJsonObject("result");
        final ContainerActivity page = open(ContainerActivity.USE_BALL, ball.toString());
        waitFor(() -> text(page, R.id.tv_money_fragment_use_ball).endsWith("元"));
        assertEquals("10000001", text(page, R.id.tv_device_sn_fragment_use_ball));
        assertEquals(ball.get("ballSn").getAsString(), text(page, R.id.tv_use_sn_fragment_use_ball));
        assertEquals("1分钟", text(page, R.id.tv_time_fragment_use_ball));
        assertEquals("0.05元", text(page, R.id.tv_money_fragment_use_ball));

        get("device-side/returnball?sn=10000001&ballSn=" + ball.get("ballSn").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> page.isFinishing());
        assertEquals(ContainerActivity.RESULT, nextScreen());
    }

    @Test
    public void boxOpenedFromTheScanClosesToTheResult() throws Exception { // J11
        user("13820000004", true, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN, null);
        chooseAndDone(page, "10000002", R.id.btn_box_fragment_scan_code);
        confirmThroughTimer(page);
        assertTrue(shown(page) instanceof UseBoxFragment);
        assertTrue(text(page, R.id.tv_use_sn_fragment_use_box).matches("0\\d+"));

        page.findViewById(R.id.tv_close_fragment_use_box).performClick();
        waitFor(() -> page.isFinishing());
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.RESULT, result.getStringExtra(ContainerActivity.CONTAINER_TAG));
        assertTrue(result.getStringExtra("data").contains("储物"));
    }

    @Test
    public void resultShowsCostTypeOrderAndMinutes() throws Exception { // J12
        User u = user("13820000005", true, true, true);
        get("bblq/device/usestoragebox?token=" + u.token + "&sn=10000002");
        JsonObject use = get("bblq/device/closestoragebox?token=" + u.token + "&sn=10000002").getAsJsonObject("result");
        use.addProperty("type", "储物");
        ContainerActivity page = open(ContainerActivity.RESULT, use.toString());
        assertEquals("\uffe50.02", text(page, R.id.tv_money_fragment_result));
        assertEquals("储物", text(page, R.id.tv_type_fragment_result));
        assertEquals(use.get("id").getAsString(), text(page, R.id.tv_order_sn_fragment_result));
        assertEquals("1分钟", text(page, R.id.tv_time_fragment_result));
    }

    // ---- the rules they rest on ----

    @Test
    public void typedNumbersAndCodesWithoutSnAreHandled() throws Exception { // sn= split, inline and page input
        user("13820000006", false, false, false);
        final ContainerActivity page = open(ContainerActivity.SCAN, null);
        EditText input = page.findViewById(R.id.ed_input_fragment_scan_code);
        for (char c : "10000004".toCharArray()) input.append(String.valueOf(c));
        assertEquals("1", text(page, R.id.tv_password_0_fragment_scan_code));
        assertEquals("4", text(page, R.id.tv_password_7_fragment_scan_code));
        page.findViewById(R.id.btn_done_input_fragment_scan_code).performClick();
        waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.tv_input_text_fragment_scan_code).performClick();
        waitFor(() -> shown(page) instanceof InputDeviceNumberFragment);
        EditText number = page.findViewById(R.id.ed_content_fragment_set_device);
        for (char c : "10000001".toCharArray()) number.append(String.valueOf(c));
        page.findViewById(R.id.btn_done_fragment_input_device_number).performClick();
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        assertTrue(page.findViewById(R.id.btn_ball_fragment_scan_code).isEnabled());
        assertEquals("储物(空位0个)", text(page, R.id.btn_box_fragment_scan_code));

        scan(page, "https://d.example/hello");
        assertEquals("https://d.example/hello", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.rg_content_fragment_scan_code).getVisibility());
    }

    @Test
    public void missingDevicePasswordOrQuestionsLeadToTheirPages() throws Exception {
        User u = user("13820000007", false, false, true);
        final ContainerActivity first = open(ContainerActivity.SCAN, null);
        chooseAndDone(first, "10000001", R.id.btn_ball_fragment_scan_code);
        waitFor(() -> shown(first) instanceof SetDevicePasswordFragment);

        post("bblq/user/update?token=" + u.token, "{\"storagepass\":\"" + MyBaseUtils.md5("1234") + "\"}");
        final ContainerActivity second = open(ContainerActivity.SCAN, null);
        chooseAndDone(second, "10000001", R.id.btn_ball_fragment_scan_code);
        waitFor(() -> shown(second) instanceof SafeFragment);
        assertFalse(get("bblq/device/currentservice?token=" + u.token).getAsJsonObject("result").has("ball"));
    }

    @Test
    public void refusalsToastTheServerErrorAndNoMoneyOpensRecharge() throws Exception { // 21112, close refused
        user("13820000008", true, true, false);
        final ContainerActivity page = open(ContainerActivity.SCAN, null);
        chooseAndDone(page, "10000002", R.id.btn_box_fragment_scan_code);
        waitFor(() -> shown(page) instanceof PutMoneyFragment);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());

        String stale = "{\"deviceSn\":\"10000002\",\"num\":\"1\",\"startTime\":" + System.currentTimeMillis() + "}";
        final ContainerActivity box = open(ContainerActivity.USE_BOX, stale);
        box.findViewById(R.id.tv_close_fragment_use_box).performClick();
        waitFor(() -> "没有正在使用的储物柜".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(box.isFinishing());
    }

    @Test
    public void timerEndWithoutConfirmationToastsTheTimeout() throws Exception {
        User u = user("13820000009", true, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN, null);
        chooseAndDone(page, "10000001", R.id.btn_ball_fragment_scan_code);
        waitFor(() -> timer(page) != null);
        // the ball goes straight back into the device, so no check finds it in use
        String ballSn = get("bblq/device/currentservice?token=" + u.token).getAsJsonObject("result")
                .getAsJsonObject("ball").get("ballSn").getAsString();
        get("device-side/returnball?sn=10000001&ballSn=" + ballSn);
        for (int tick = 0; tick < 9; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
        assertNull(timer(page));
        assertTrue(shown(page) instanceof ScanCodeFragment);
    }

    // ---- helpers ----

    /** A verified user; optionally with a device password, the two questions and 10 yuan. */
    private User user(String phone, boolean password, boolean questions, boolean money) throws Exception {
        User u = signIn(phone, true);
        JsonObject update = new JsonObject(); // as SetDevicePasswordFragment and SafeFragment send it
        if (password) update.addProperty("storagepass", MyBaseUtils.md5("1234"));
        if (questions) {
            update.addProperty("question", "{\"1\":\"q1\",\"2\":\"q2\"}");
            update.addProperty("answer", "{\"1\":\"a1\",\"2\":\"a2\"}");
        }
        if (update.size() > 0) post("bblq/user/update?token=" + u.token, update.toString());
        if (money) {
            String order = get("bblq/alipay/charge/init?token=" + u.token + "&charge=10").getAsJsonObject("result")
                    .get("outtradeno").getAsString().split("&")[0].substring("out_trade_no=".length());
            get("pay-side/notify?outtradeno=" + order);
        }
        return u;
    }

    private static void post(String pathAndQuery, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"state\":true"));
        }
    }

    private static ContainerActivity open(String tag, String data) {
        Intent intent = new Intent(Global.CONTAINER).putExtra(ContainerActivity.CONTAINER_TAG, tag);
        if (data != null) intent.putExtra("data", data);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Hands the camera one NV21 preview frame showing a QR code of the text. */
    private static void scan(ContainerActivity page, String text) throws Exception {
        Camera camera = ((MyZXingView) page.findViewById(R.id.zxingview_fragment_scan_code)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) - 20;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean dark = x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseAndDone(final ContainerActivity page, String sn, int choice) throws Exception {
        scan(page, "https://d.example/device?sn=" + sn);
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        page.findViewById(choice).performClick();
        page.findViewById(R.id.btn_done_fragment_scan_code).performClick();
    }

    /** The TimerDialog's first check confirms the use; two seconds later its page opens. */
    private static void confirmThroughTimer(final ContainerActivity page) {
        waitFor(() -> timer(page) != null && timer(page).getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> timer(page).getView().findViewById(R.id.iv_ok_timer_dialog).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !(shown(page) instanceof ScanCodeFragment));
    }

    private static TimerDialog timer(ContainerActivity page) {
        return (TimerDialog) shown(page).getChildFragmentManager().findFragmentByTag("TimerDialog");
    }

    private static Fragment shown(ContainerActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
    }

    private static Callable<Boolean> visible(final ContainerActivity page, final int id) {
        return () -> page.findViewById(id) != null && page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ContainerActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
