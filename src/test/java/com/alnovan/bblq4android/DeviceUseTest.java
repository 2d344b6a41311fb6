/*
 * Robolectric tests that drive ContainerActivity through device use: a QR code or typed serial on
 * the scan page, the ball or box choice, the TimerDialog that confirms the use, then the in-use
 * and result pages. Each test registers its own renter by phone number and talks to the running
 * backend through TestSupport helpers such as get, update and serveThrough. Scans are fed to the
 * camera as synthetic preview frames, and waits go through waitFor and idle because the pages
 * answer asynchronously.
 */
package com.alnovan.bblq4android;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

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

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan a device, take a ball or open a box through the TimerDialog, the in-use and result pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUseTest extends TestSupport {
    /**
     * The toast shown when the TimerDialog ends without confirmation; one test expects it, another
     * expects its absence.
     */
    static final String TIMEOUT = "开锁超时，请确保网络环境通畅，并重试";

    /**
     * Global is a singleton, so the device-password flag is reset before every test rather than
     * carried over, and the camera permission lets the scan page open the camera that scan feeds.
     */
    @Before
    public void noPasswordYetAndCamera() {
        Global.getInstance().setDevicePassword(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // ---- the jobs ----

    @Test
    public void scannedDeviceCodeShowsBallAndBoxChoices() throws Exception {
        User u = renter("13820000001", 0, false, false);
        ContainerActivity page = open(ContainerActivity.SCAN);
        scan(page, "https://d.example/device?sn=10000002");
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        // The expected label is read from the server's freeStorageBox rather than fixed, because
        // other tests open and close boxes on device 10000002.
        int free = get("bblq/device/state?token=" + u.token + "&sn=10000002").getAsJsonObject("result").get("freeStorageBox").getAsInt();
        assertEquals("储物(空位" + free + "个)", text(page, R.id.btn_box_fragment_scan_code));
        assertTrue(page.findViewById(R.id.btn_box_fragment_scan_code).isEnabled());
        // Device 10000002 offers only storage here, while 10000001 enables the ball choice.
        assertFalse(page.findViewById(R.id.btn_ball_fragment_scan_code).isEnabled());
    }

    @Test
    public void takenBallIsConfirmedByTheTimerAndShown() throws Exception {
        renter("13820000002", 10, true, true);
        ContainerActivity page = open(ContainerActivity.SCAN);
        chooseAndDone(page, "10000001", R.id.btn_ball_fragment_scan_code);
        confirmThroughTimer(page);
        assertTrue(shown(page) instanceof UseBallFragment);
        // The timer confirmed the use, so the timeout toast must not appear.
        assertNotEquals(TIMEOUT, toast());
        get("device-side/returnball?sn=10000001&ballSn=" + text(page, R.id.tv_use_sn_fragment_use_ball)); // back for other tests
    }

    @Test
    public void ballInUseShowsItsCostAndEndsInTheResultWhenReturned() throws Exception {
        // The ball is taken directly on the server, and its JSON is handed to the USE_BALL page as
        // its data.
        User u = renter("13820000003", 10, true, true);
        JsonObject ball = get("bblq/device/useball?token=" + u.token + "&sn=10000001").getAsJsonObject("result");
        final ContainerActivity page = open(ContainerActivity.USE_BALL, ball.toString());
        // The cost arrives after loading, so the check waits until the text has its unit.
        waitFor(() -> text(page, R.id.tv_money_fragment_use_ball).endsWith("元"));
        assertEquals("10000001", text(page, R.id.tv_device_sn_fragment_use_ball));
        assertEquals(ball.get("ballSn").getAsString(), text(page, R.id.tv_use_sn_fragment_use_ball));
        // One minute of ball use is expected to cost 0.05.
        assertEquals("1分钟", text(page, R.id.tv_time_fragment_use_ball));
        assertEquals("0.05元", text(page, R.id.tv_money_fragment_use_ball));

        get("device-side/returnball?sn=10000001&ballSn=" + ball.get("ballSn").getAsString());
        // After the return, idling lets the page's next check see the ball is back, finish, and
        // open RESULT.
        idle(60);
        waitFor(() -> page.isFinishing());
        assertEquals(ContainerActivity.RESULT, nextScreen());
    }

    @Test
    public void boxOpenedFromTheScanClosesToTheResult() throws Exception {
        renter("13820000004", 10, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        chooseAndDone(page, "10000002", R.id.btn_box_fragment_scan_code);
        confirmThroughTimer(page);
        assertTrue(shown(page) instanceof UseBoxFragment);
        // The box number shown starts with 0 followed by digits.
        assertTrue(text(page, R.id.tv_use_sn_fragment_use_box).matches("0\\d+"));

        click(page, R.id.tv_close_fragment_use_box);
        waitFor(() -> page.isFinishing());
        Intent result = nextIntent();
        assertEquals(ContainerActivity.RESULT, result.getStringExtra(ContainerActivity.CONTAINER_TAG));
        // The result page's data carries the use type, which the box page sets to storage.
        assertTrue(result.getStringExtra("data").contains("储物"));
    }

    @Test
    public void resultShowsCostTypeOrderAndMinutes() throws Exception {
        User u = renter("13820000005", 10, true, true);
        get("bblq/device/usestoragebox?token=" + u.token + "&sn=10000002");
        JsonObject use = get("bblq/device/closestoragebox?token=" + u.token + "&sn=10000002").getAsJsonObject("result");
        // The RESULT page reads the type from its data, so it is added as the box page adds it.
        use.addProperty("type", "储物");
        ContainerActivity page = open(ContainerActivity.RESULT, use.toString());
        // One minute of box use is expected to show as 0.02 after the prefix character.
        assertEquals("\uffe50.02", text(page, R.id.tv_money_fragment_result));
        assertEquals("储物", text(page, R.id.tv_type_fragment_result));
        assertEquals(use.get("id").getAsString(), text(page, R.id.tv_order_sn_fragment_result));
        assertEquals("1分钟", text(page, R.id.tv_time_fragment_result));
    }

    // ---- the rules they rest on ----

    @Test
    public void typedNumbersAndCodesWithoutSnAreHandled() throws Exception { // sn= split, inline and page input
        renter("13820000006", 0, false, false);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        EditText input = page.findViewById(R.id.ed_input_fragment_scan_code);
        // A paste sets all eight digits at once, and each still lands in its own cell, the first
        // in cell 0 and the last in cell 7.
        input.setText("10000004"); // pasted
        assertEquals("1", text(page, R.id.tv_password_0_fragment_scan_code));
        assertEquals("4", text(page, R.id.tv_password_7_fragment_scan_code));
        click(page, R.id.btn_done_input_fragment_scan_code);
        // Device 10000004 is expected to be offline.
        waitToast("设备不在线");

        click(page, R.id.tv_input_text_fragment_scan_code);
        waitFor(() -> shown(page) instanceof InputDeviceNumberFragment);
        EditText number = page.findViewById(R.id.ed_content_fragment_set_device);
        // Pasting nine-filled text then clearing it must empty the cells again, not leave the old
        // digits.
        number.setText("99999999"); // pasted, then cut
        assertEquals("9", text(page, R.id.tv_password_7_fragment_input_device_number));
        number.setText("");
        assertEquals("", text(page, R.id.tv_password_0_fragment_input_device_number));
        // Appending one character at a time is how typing is reproduced.
        for (char c : "10000001".toCharArray()) number.append(String.valueOf(c));
        click(page, R.id.btn_done_fragment_input_device_number);
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        assertTrue(page.findViewById(R.id.btn_ball_fragment_scan_code).isEnabled());
        // Device 10000001 has no free boxes, so its box label shows zero.
        assertEquals("储物(空位0个)", text(page, R.id.btn_box_fragment_scan_code));

        // A code without an sn parameter is toasted as it is and the choices stay hidden.
        scan(page, "https://d.example/hello");
        assertEquals("https://d.example/hello", toast());
        assertEquals(View.GONE, page.findViewById(R.id.rg_content_fragment_scan_code).getVisibility());
    }

    @Test // the scan page's view comes back from the input page with the inline field as it was
    public void inlineInputStaysInStepAfterComingBackToTheScan() throws Exception {
        renter("13820000010", 0, false, false);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        EditText input = page.findViewById(R.id.ed_input_fragment_scan_code);
        // The first round goes to the input page with nothing typed, the second with 1000; coming
        // back must keep the inline field and its cells in step.
        for (String typed : new String[]{"", "1000"}) {
            for (char c : typed.toCharArray()) input.append(String.valueOf(c));
            click(page, R.id.tv_input_text_fragment_scan_code);
            waitFor(() -> shown(page) instanceof InputDeviceNumberFragment);
            back(page);
            assertTrue(shown(page) instanceof ScanCodeFragment);
        }
        // These four digits complete 10000001 only if the earlier 1000 survived, so cell 3 is 0
        // and cell 7 is 1.
        for (char c : "0001".toCharArray()) input.append(String.valueOf(c));
        assertEquals("0", text(page, R.id.tv_password_3_fragment_scan_code));
        assertEquals("1", text(page, R.id.tv_password_7_fragment_scan_code));
        click(page, R.id.btn_done_input_fragment_scan_code);
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
    }

    @Test // an empty serial, a lost connection and a refused user lookup each let the scan go on
    public void failedLookupsLetTheScanGoOn() throws Exception {
        renter("13820000011", 10, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        // An empty serial is reported as a missing device.
        scan(page, "https://d.example/device?sn=");
        waitToast("设备不存在");
        // Every request now fails with an IOException, as if the connection were lost.
        serveThrough(chain -> {
            throw new IOException("no connection");
        });
        scan(page, "https://d.example/device?sn=10000001");
        answered();
        // The user-info path answers REFUSED, which the choice flow must report.
        serveThrough(answering("/bblq/user/info", REFUSED));
        chooseAndDone(page, "10000001", R.id.btn_ball_fragment_scan_code);
        waitToast("服务器拒绝");
    }

    @Test
    public void missingDevicePasswordOrQuestionsLeadToTheirPages() throws Exception {
        // With both flags false, the first choice ends on SetDevicePasswordFragment.
        User u = renter("13820000007", 10, false, false);
        final ContainerActivity first = open(ContainerActivity.SCAN);
        chooseAndDone(first, "10000001", R.id.btn_ball_fragment_scan_code);
        waitFor(() -> shown(first) instanceof SetDevicePasswordFragment);

        // The stored password is the MD5 hex of 1234, in the form MyBaseUtils.md5 produces.
        update(u, "storagepass", MyBaseUtils.md5("1234"));
        final ContainerActivity second = open(ContainerActivity.SCAN);
        chooseAndDone(second, "10000001", R.id.btn_ball_fragment_scan_code);
        waitFor(() -> shown(second) instanceof SafeFragment);
        // Reaching SafeFragment must not have started a ball use on the server.
        assertFalse(get("bblq/device/currentservice?token=" + u.token).getAsJsonObject("result").has("ball"));
    }

    @Test
    public void refusalsToastTheServerErrorAndNoMoneyOpensRecharge() throws Exception { // 21112, close refused
        // With 0 as the second argument, the box choice ends on the recharge page.
        renter("13820000008", 0, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        chooseAndDone(page, "10000002", R.id.btn_box_fragment_scan_code);
        waitFor(() -> shown(page) instanceof PutMoneyFragment);
        assertEquals("余额不足，请先充值", toast());

        // A hand-built use for a box this renter never opened, so closing it is refused and the
        // page stays open.
        String stale = "{\"deviceSn\":\"10000002\",\"num\":\"1\",\"startTime\":" + System.currentTimeMillis() + "}";
        final ContainerActivity box = open(ContainerActivity.USE_BOX, stale);
        click(box, R.id.tv_close_fragment_use_box);
        waitToast("没有正在使用的储物柜");
        assertFalse(box.isFinishing());
    }

    @Test
    public void timerEndWithoutConfirmationToastsTheTimeout() throws Exception {
        User u = renter("13820000009", 10, true, true);
        final ContainerActivity page = open(ContainerActivity.SCAN);
        chooseAndDone(page, "10000001", R.id.btn_ball_fragment_scan_code);
        // The use is started and the dialog is up before the ball is returned.
        waitFor(() -> timer(page) != null);
        // the ball goes straight back into the device, so no check finds it in use
        String ballSn = get("bblq/device/currentservice?token=" + u.token).getAsJsonObject("result")
                .getAsJsonObject("ball").get("ballSn").getAsString();
        get("device-side/returnball?sn=10000001&ballSn=" + ballSn);
        // Each round idles, sleeps 200 ms of real time and idles again, giving the timer's checks
        // time to run until it ends.
        for (int tick = 0; tick < 9; tick++) {
            idle(3);
            Thread.sleep(200);
            idle();
        }
        assertEquals(TIMEOUT, toast());
        // The dialog is gone and the scan page is shown again.
        assertNull(timer(page));
        assertTrue(shown(page) instanceof ScanCodeFragment);
    }

    // ---- helpers ----

    /** Hands the camera one NV21 preview frame showing a QR code of the text. */
    private static void scan(ContainerActivity page, String text) throws Exception {
        // The camera is taken from the scan page's MyZXingView, so the frame reaches that view's
        // decoder.
        Camera camera = ((MyZXingView) page.findViewById(R.id.zxingview_fragment_scan_code)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is made 20 pixels smaller than the shorter side so it fits; a 640x480 preview
        // gives a 460-pixel code.
        int w = size.width, h = size.height, side = Math.min(w, h) - 20;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane plus a chroma plane of half that size, so 640x480
        // needs 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 leaves the chroma neutral; only the luma plane is drawn below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The code sits in the top-left corner; pixels outside its matrix stay light.
                boolean dark = x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Delivers the frame to the preview callback the view registered, as the real camera
        // would.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /**
     * Scans the device code, waits for the choices, picks one and confirms.
     */
    private static void chooseAndDone(final ContainerActivity page, String sn, int choice) throws Exception {
        scan(page, "https://d.example/device?sn=" + sn);
        waitFor(visible(page, R.id.rg_content_fragment_scan_code));
        click(page, choice);
        click(page, R.id.btn_done_fragment_scan_code);
    }

    /** The TimerDialog's first check confirms the use; two seconds later its page opens. */
    private static void confirmThroughTimer(final ContainerActivity page) {
        // The dialog and its view appear only after the choice is answered.
        waitFor(() -> timer(page) != null && timer(page).getView() != null);
        // Idling lets the dialog's first check run and confirm the use.
        idle(3);
        waitFor(() -> timer(page).getView().findViewById(R.id.iv_ok_timer_dialog).getVisibility() == View.VISIBLE);
        // Idling covers the two-second wait before the in-use page replaces the scan page.
        idle(3);
        waitFor(() -> !(shown(page) instanceof ScanCodeFragment));
    }

    /**
     * The dialog lives in the shown fragment's child manager under the tag TimerDialog; null means
     * none is shown.
     */
    private static TimerDialog timer(ContainerActivity page) {
        return (TimerDialog) shown(page).getChildFragmentManager().findFragmentByTag("TimerDialog");
    }
}
