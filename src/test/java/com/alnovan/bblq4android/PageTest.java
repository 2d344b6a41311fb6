package com.alnovan.bblq4android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Opens screens as the app does (ContainerActivity by CONTAINER_TAG) and closes them after each test. */
public abstract class PageTest extends TestSupport {
    private final List<ActivityController<ContainerActivity>> opened = new ArrayList<>();
    ActivityController<ContainerActivity> last;

    @Before
    public void resetPages() {
        Global.getInstance().setUser(null);
        Global.getInstance().setmUserInfo(null);
        // Containers other tests left open stay on the bus; only the newest index may react.
        ContainerActivity.countContainer += 1000;
    }

    @After
    public void closePages() {
        for (ActivityController<ContainerActivity> c : opened) c.destroy();
    }

    ContainerActivity open(String tag) {
        return open(new Intent(Global.CONTAINER).putExtra(ContainerActivity.CONTAINER_TAG, tag));
    }

    ContainerActivity open(Intent intent) {
        opened.add(last = Robolectric.buildActivity(ContainerActivity.class, intent).setup());
        idle();
        return last.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the backend answered (it logs a line for each) while the action ran. */
    static String requestsDuring(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            action.call();
            Thread.sleep(500);
            idle();
        } finally {
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }

    static Fragment shown(ContainerActivity page) {
        idle();
        return page.getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
    }

    static void post(String order, Object data) {
        EventBus.getDefault().post(new EventOrder(order, data));
        idle();
    }

    static void click(ContainerActivity page, int id) {
        idle();
        page.findViewById(id).performClick();
    }

    static void back(ContainerActivity page) {
        idle();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static String text(ContainerActivity page, int id) {
        idle();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void type(ContainerActivity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** user/update at the backend, as another device of the user would send it. */
    static void update(String token, String... fieldsAndValues) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) body.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "bblq/user/update?token=" + token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
    }

    static JsonObject info(String token) throws Exception {
        return get("bblq/user/info?token=" + token).getAsJsonObject("result");
    }
}
