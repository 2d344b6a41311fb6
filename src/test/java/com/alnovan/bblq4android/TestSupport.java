package com.alnovan.bblq4android;

import android.content.Intent;
import android.os.Looper;

import com.alnovan.bblq4android.backend.BackendServer;
import com.alnovan.bblq4android.main.Global;
import com.alnovan.bblq4android.model.data.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the replacement backend on a free loopback port (the app finds it through
 * the bblq.baseUrl setting), waiting for answers, and signing a user in through the backend.
 */
public abstract class TestSupport {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("bblq.baseUrl", server.getBaseUrl());
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not reached");
    }

    /** A GET on the backend, answered as JSON. */
    public static JsonObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Requests a code and returns it as the SMS gateway (the backend's log) delivers it. */
    public static String codeFor(String phone, int type) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            get("bblq/get-phone-captcha?phone=" + phone + "&type=" + type);
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("to " + phone + ": code (\\d+)").matcher(log.toString("UTF-8"));
        if (!m.find()) fail("no code sent to " + phone);
        return m.group(1);
    }

    /** Logs a user in at the backend, optionally through ZhiMa (type 3), and stores it in Global. */
    public static User signIn(String phone, boolean verified) throws Exception {
        String code = codeFor(phone, 1);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "bblq/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"phone\":\"" + phone + "\",\"captcha\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
        User user;
        try (InputStream in = c.getInputStream()) {
            JsonObject r = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            user = new Gson().fromJson(r.get("result"), User.class);
        }
        if (verified) {
            get("bblq/user/authentication/init?token=" + user.token + "&name=test&no=110101199003077777");
            get("bblq/user/authentication/callback?token=" + user.token);
            user.type = User.ZHIMA_PASS;
        }
        Global.getInstance().setUser(user);
        return user;
    }

    /** The screen the app asked Android to open next (the CONTAINER_TAG of the intent), or null. */
    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("CONTAINER_TAG");
    }
}
