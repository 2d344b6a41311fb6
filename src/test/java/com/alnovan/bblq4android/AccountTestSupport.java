package com.alnovan.bblq4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.utils.TaskService;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Account screens: open them as the app starts them, read what they show, fund a wallet. */
abstract class AccountTestSupport extends TestSupport {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void resetApp() {
        Global.getInstance().setUser(null);
        Global.getInstance().setmUserInfo(null);
        // Containers that earlier test classes left on the bus keep lower indices, so only ours react.
        ContainerActivity.countContainer = 100;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    ContainerActivity open(Intent intent) {
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    ContainerActivity open(String tag) {
        return open(new Intent(Global.CONTAINER).putExtra(ContainerActivity.CONTAINER_TAG, tag));
    }

    /** Opens the activity the app started last. */
    ContainerActivity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(next);
    }

    /** The user comes back to a screen. */
    void comeBack(Activity a) {
        for (ActivityController<?> c : screens) if (c.get() == a) c.pause().resume();
    }

    /** MINE once the signed-in user's info has come from the server. */
    ContainerActivity mine() {
        final ContainerActivity page = open(ContainerActivity.MINE);
        waitFor(() -> page.findViewById(R.id.lay_sign_fragment_mine).getVisibility() == View.VISIBLE);
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(ContainerActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.lay_content_activity_container);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All texts shown in a view tree, each followed by "|". */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static JsonObject info(User user) throws Exception {
        return get("bblq/user/info?token=" + user.token).getAsJsonObject("result");
    }

    static TaskService service() {
        return Global.getInstance().getTaskServiceMain();
    }

    static HashMap<String, Object> token(User user) {
        HashMap<String, Object> q = new HashMap<>();
        q.put("token", user.token);
        return q;
    }

    /** Recharges through an Alipay order that the payment provider then reports paid. */
    static void giveMoney(User user, float amount) throws Exception {
        HashMap<String, Object> q = token(user);
        q.put("charge", amount);
        String order = service().getOrderAlipay(q).execute().body().result.outtradeno;
        get("pay-side/notify?outtradeno=" + order.replaceAll("^out_trade_no=(\\w+)&.*$", "$1"));
    }
}
