/*
 * Stand-in for the app's backend (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers every endpoint of utils/TaskService in ResultData JSON, over the
 * in-memory state of Backend. Devices, courts and prices come from backend/data.json (classpath,
 * else stubs/resources/backend/data.json).
 * Run alone: BackendServer [port] (default 8765); from tests: BackendServer.start(0).
 * The parts that are not here are URLs of this server: the device a ball is put back into calls
 * GET /device-side/returnball?sn=<device sn>[&ballSn=<ball sn>], the payment provider's paid notice
 * is GET /pay-side/notify?outtradeno=<order id>, the ZhiMa page is GET /zhima-side/auth?biz_no=..
 * Verification codes are printed to standard output, as an SMS gateway would deliver them.
 */
package com.alnovan.bblq4android.backend;

import com.alnovan.bblq4android.model.data.LoginData;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private final HttpServer server;
    private final String baseUrl;
    private final Backend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on " + s.getBaseUrl());
    }

    /** Starts a server with fresh state on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        byte[] data = readResource("data.json");
        if (data == null) throw new IOException("backend/data.json not found");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        backend = new Backend(baseUrl, new String(data, StandardCharsets.UTF_8));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The base URL for Retrofit, with the trailing slash, e.g. http://127.0.0.1:8765/ */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/files/") && !path.contains("..")) {
            byte[] file = backend.files.get(path);
            if (file == null) file = readResource(path.substring(1));
            if (file != null) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
        }
        if (path.equals("/zhima-side/auth") && backend.knownBizNo(q.get("biz_no"))) {
            send(exchange, 200, "text/plain; charset=utf-8", ("ZhiMa authorization for biz_no " + q.get("biz_no")
                    + " accepted; go back to the app to finish.").getBytes(StandardCharsets.UTF_8));
            return;
        }
        ResultData<?> r;
        try {
            r = route(path, q, body, exchange.getRequestHeaders().getFirst("Content-Type"));
        } catch (Backend.Fail f) {
            ResultData<Object> failed = new ResultData<>();
            failed.error = f.getMessage();
            failed.error_code = f.code;
            r = failed;
        }
        if (r == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> "
                + (r.state ? "ok" : r.error_code + " " + r.error));
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private ResultData<?> route(String path, Map<String, String> q, byte[] body, String contentType) {
        Backend b = backend;
        synchronized (b) {
            switch (path) {
                case "/bblq/get-phone-captcha":
                    return b.captcha(q);
                case "/bblq/user/login":
                    return b.login(gson.fromJson(new String(body, StandardCharsets.UTF_8), LoginData.class));
                case "/bblq/user/logout":
                    return b.logout(q);
                case "/bblq/user/info":
                    return b.info(q);
                case "/bblq/user/update":
                    return b.update(q, gson.fromJson(new String(body, StandardCharsets.UTF_8), UpdateUser.class));
                case "/bblq/user/icon":
                    Object[] file = filePart(body, contentType);
                    return b.icon(q, file == null ? null : (String) file[0], file == null ? null : (byte[]) file[1]);
                case "/bblq/user/chargeinfo":
                    return b.chargeInfo(q);
                case "/bblq/user/secqa":
                    return b.secqa(q);
                case "/bblq/user/score":
                    return b.scores(q);
                case "/bblq/court/query":
                    return b.courts(q);
                case "/bblq/device/currentservice":
                    return b.currentService(q);
                case "/bblq/device/state":
                    return b.deviceState(q);
                case "/bblq/device/useball":
                    return b.startUse(q, false);
                case "/bblq/device/usestoragebox":
                    return b.startUse(q, true);
                case "/bblq/device/closestoragebox":
                    return b.closeBox(q);
                case "/bblq/user/useballinfo":
                    return b.ballResult(q);
                case "/bblq/device/usehistory":
                    return b.useHistory(q);
                case "/bblq/alipay/charge/init":
                    return b.charge(q, false);
                case "/bblq/wxpay/charge/init":
                    return b.charge(q, true);
                case "/bblq/user/authentication/init":
                    return b.zhimaInit(q);
                case "/bblq/user/authentication/callback":
                    return b.zhimaCallback(q);
                case "/bblq/user/authentication/zhimascore":
                    return b.zhimaScore(q);
                case "/device-side/returnball":
                    return b.returnBall(q);
                case "/pay-side/notify":
                    return b.paid(q);
                default:
                    return null;
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The multipart part that carries a file name, as {file name, bytes}; null if there is none. */
    private static Object[] filePart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return null;
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Prefixing CRLF lets the first delimiter match like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(all, delimiter, start);
            int end = indexOf(all, headerEnd, start);
            if (next < 0 || end < 0 || end > next) return null;
            String headers = new String(all, start, end - start, StandardCharsets.UTF_8);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) return new Object[]{fm.group(1), Arrays.copyOfRange(all, end + 4, next)};
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A file under backend/: from the class path, else from stubs/resources/backend/. */
    private static byte[] readResource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        if (in != null) {
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        }
        File f = new File("stubs/resources/backend/" + name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
