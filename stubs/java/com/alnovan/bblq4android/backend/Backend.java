/*
 * Stand-in for the app's backend (the real one can't be had here): the in-memory state behind
 * BackendServer. Users, codes, tokens, device uses, recharge orders and scores live here; devices,
 * courts and prices come from stubs/resources/backend/data.json. Each endpoint is one method; a
 * refusal is thrown as Fail and answered as state false with its error_code.
 */
package com.alnovan.bblq4android.backend;

import com.alnovan.bblq4android.model.data.DeviceData;
import com.alnovan.bblq4android.model.data.ItemPlace;
import com.alnovan.bblq4android.model.data.LoginData;
import com.alnovan.bblq4android.model.data.OrderInfo;
import com.alnovan.bblq4android.model.data.OrderInfoWx;
import com.alnovan.bblq4android.model.data.RechargeData;
import com.alnovan.bblq4android.model.data.ResultData;
import com.alnovan.bblq4android.model.data.ScoreData;
import com.alnovan.bblq4android.model.data.StateData;
import com.alnovan.bblq4android.model.data.UpdateUser;
import com.alnovan.bblq4android.model.data.UseData;
import com.alnovan.bblq4android.model.data.UseHistoryData;
import com.alnovan.bblq4android.model.data.User;
import com.alnovan.bblq4android.model.data.UserInfo;
import com.alnovan.bblq4android.model.data.ZhiMaData;
import com.alnovan.bblq4android.model.data.ZhiMaScoreData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Backend {
    static final int PAGE_SIZE = 10;
    static final long CODE_LIFE = 5 * 60 * 1000L;
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "YOUR_PARTNER_ID";
    static final String WX_KEY = "YOUR_PARTNER_KEY";

    /** A refused request, answered as state false with this error_code and text. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Account {
        final User user = new User();
        final UserInfo info = new UserInfo();
        String storagepass;
        String answer;
        String idNo;
        String bizNo;
        int zhimaScore;
        UseData ball;
        UseData box;
        final ArrayList<UseData> ballHistory = new ArrayList<>();
        final ArrayList<UseData> boxHistory = new ArrayList<>();
        final ArrayList<ScoreData> scores = new ArrayList<>();
        final ArrayList<RechargeData> orders = new ArrayList<>();
    }

    /** One street device, read from data.json: state 1 online, 0 offline. */
    static class Device {
        String sn;
        String address;
        int state;
        ArrayList<String> balls = new ArrayList<>();
        int boxes;
        ArrayList<Integer> busyBoxes = new ArrayList<>();
    }

    static class Code {
        String code;
        long expires;
    }

    final Gson gson = new Gson();
    final String baseUrl;
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Set<String> replacedTokens = new HashSet<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, Account> orderOwners = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final ArrayList<ItemPlace> courts = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final float ballPerMinute;
    final float boxPerMinute;
    int seq;

    Backend(String baseUrl, String dataJson) {
        this.baseUrl = baseUrl;
        JsonObject data = gson.fromJson(dataJson, JsonObject.class);
        ballPerMinute = data.getAsJsonObject("prices").get("ballPerMinute").getAsFloat();
        boxPerMinute = data.getAsJsonObject("prices").get("boxPerMinute").getAsFloat();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            Device d = gson.fromJson(e, Device.class);
            devices.put(d.sn, d);
        }
        for (JsonElement e : data.getAsJsonArray("courts")) {
            ItemPlace p = gson.fromJson(e, ItemPlace.class);
            p.start = todayAt(e.getAsJsonObject().get("open").getAsString());
            p.end = todayAt(e.getAsJsonObject().get("close").getAsString());
            if (p.picture != null && p.picture.startsWith("/")) p.picture = baseUrl + p.picture.substring(1);
            courts.add(p);
        }
    }

    // ---- sign-in ----

    ResultData<Object> captcha(Map<String, String> q) {
        String phone = q.get("phone");
        checkPhone(phone);
        int type = num(q, "type", 1);
        if (type != 1 && type != 2) throw new Fail("21307", "验证码类型错误");
        Code c = new Code();
        c.code = digits(type == 1 ? 6 : 4);
        c.expires = now() + CODE_LIFE;
        codes.put(phone, c);
        // This line is the SMS / voice gateway: the code reaches the phone only through this log.
        System.out.println((type == 1 ? "SMS" : "Voice call") + " to " + phone + ": code " + c.code);
        return ok(null);
    }

    ResultData<User> login(LoginData d) {
        if (d == null) throw new Fail("21301", "请输入正确的手机号");
        checkPhone(d.phone);
        Code c = codes.get(d.phone);
        if (c == null) throw new Fail("21304", "请先获取验证码");
        if (c.expires < now()) {
            codes.remove(d.phone);
            throw new Fail("21303", "验证码已过期，请重新获取");
        }
        if (!c.code.equals(d.captcha)) throw new Fail("21302", "验证码错误");
        codes.remove(d.phone);
        Account a = accounts.get(d.phone);
        if (a == null) {
            a = new Account();
            a.user.userId = a.info.userId = String.valueOf(10001 + accounts.size());
            a.user.phone = a.info.phone = d.phone;
            a.user.type = User.PHONE_PASS;
            a.info.nickname = "用户" + d.phone.substring(7);
            accounts.put(d.phone, a);
        }
        if (a.user.token != null) {
            tokens.remove(a.user.token);
            replacedTokens.add(a.user.token);
        }
        a.user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.user.token, a);
        return ok(a.user);
    }

    Account auth(Map<String, String> q) {
        String token = q.get("token");
        if (token == null || token.isEmpty()) throw new Fail("21338", "请先登录");
        Account a = tokens.get(token);
        if (a != null) return a;
        if (replacedTokens.contains(token)) throw new Fail("21336", "账号已在其他设备登录");
        throw new Fail("21305", "登录信息无效，请重新登录");
    }

    ResultData<Object> logout(Map<String, String> q) {
        Account a = auth(q);
        tokens.remove(a.user.token);
        a.user.token = null;
        return ok(null);
    }

    // ---- profile ----

    ResultData<UserInfo> info(Map<String, String> q) {
        Account a = auth(q);
        int score = 0;
        for (ScoreData s : a.scores) score += Integer.parseInt(s.score);
        a.info.score = score;
        return ok(a.info);
    }

    ResultData<Object> update(Map<String, String> q, UpdateUser u) {
        Account a = auth(q);
        if (u == null || (u.nickname == null && u.storagepass == null && u.question == null && u.answer == null))
            throw new Fail("21308", "没有要修改的内容");
        if (u.nickname != null && u.nickname.trim().isEmpty()) throw new Fail("21309", "昵称不能为空");
        if (u.storagepass != null && !u.storagepass.matches("[0-9a-fA-F]{32}"))
            throw new Fail("21313", "设备密码格式错误");
        if (u.question != null || u.answer != null) {
            Map<String, String> qs = qa(u.question);
            Map<String, String> as = qa(u.answer);
            if (qs == null || as == null || qs.size() < 2 || !qs.keySet().equals(as.keySet()))
                throw new Fail("21312", "请设置两个安全问题及答案");
            a.info.question = u.question;
            a.answer = u.answer;
            a.info.hasQuestion = true;
        }
        if (u.nickname != null) a.info.nickname = u.nickname;
        if (u.storagepass != null) {
            // Stored as sent: the app sends only the md5 of the four digits.
            a.storagepass = u.storagepass;
            a.info.hasDevicePwd = true;
        }
        return ok(null);
    }

    ResultData<Object> icon(Map<String, String> q, String fileName, byte[] bytes) {
        Account a = auth(q);
        if (bytes == null || bytes.length == 0) throw new Fail("21314", "请选择图片");
        String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String path = "files/icon/" + a.user.userId + "-" + (++seq) + ext;
        files.put("/" + path, bytes);
        a.info.icon = baseUrl + path;
        return ok(null);
    }

    ResultData<Object> secqa(Map<String, String> q) {
        Account a = auth(q);
        if (!a.info.hasQuestion) throw new Fail("21310", "未设置安全问题");
        String question = q.get("question");
        String answer = q.get("answer");
        // CheckSafe sends one question text and its answer; SAFE's check mode sends both as
        // {"1":..,"2":..} strings, the form they were stored in.
        Map<String, String> askedQ = qa(question);
        Map<String, String> askedA = qa(answer);
        if (askedQ == null || askedA == null) {
            askedQ = Collections.singletonMap("1", question);
            askedA = Collections.singletonMap("1", answer);
        }
        Map<String, String> qs = qa(a.info.question);
        Map<String, String> as = qa(a.answer);
        boolean right = question != null && answer != null;
        for (String k : askedQ.keySet()) {
            boolean found = false;
            for (String s : qs.keySet()) {
                if (qs.get(s).equals(askedQ.get(k))) found = as.get(s).equals(askedA.get(k));
            }
            right &= found;
        }
        if (!right) throw new Fail("21311", "安全问题回答错误");
        return ok(null);
    }

    // ---- devices and uses ----

    ResultData<StateData> currentService(Map<String, String> q) {
        Account a = auth(q);
        StateData s = new StateData();
        s.userId = a.user.userId;
        s.ball = running(a.ball, ballPerMinute);
        s.box = running(a.box, boxPerMinute);
        return ok(s);
    }

    ResultData<DeviceData> deviceState(Map<String, String> q) {
        auth(q);
        Device d = device(q.get("sn"));
        DeviceData dd = new DeviceData();
        dd.state = d.state;
        dd.basketballUsed = d.balls.isEmpty();
        dd.freeStorageBox = d.boxes - d.busyBoxes.size();
        return ok(dd);
    }

    ResultData<UseData> startUse(Map<String, String> q, boolean box) {
        Account a = auth(q);
        Device d = device(q.get("sn"));
        if (!a.info.hasDevicePwd) throw new Fail("20306", "请先设置设备密码");
        if (a.info.wallet <= 0) throw new Fail("21112", "余额不足，请先充值");
        if (d.state != 1) throw new Fail("20108", "设备不在线");
        if ((box ? a.box : a.ball) != null)
            throw new Fail("20112", box ? "您有正在使用的储物柜" : "您有未归还的篮球");
        UseData u = new UseData();
        if (box) {
            int n = 1;
            while (n <= d.boxes && d.busyBoxes.contains(n)) n++;
            if (n > d.boxes) throw new Fail("20111", "没有空闲的储物柜");
            d.busyBoxes.add(n);
            u.num = String.valueOf(n);
        } else {
            if (d.balls.isEmpty()) throw new Fail("20111", "没有可用的篮球");
            u.ballSn = d.balls.remove(0);
        }
        u.id = newId(box ? "BX" : "BL");
        u.sn = u.deviceSn = d.sn;
        u.startTime = now();
        if (box) a.box = u;
        else a.ball = u;
        System.out.println("Device " + d.sn + ": " + (box ? "box " + u.num + " opened" : "ball " + u.ballSn + " released")
                + " for user " + a.user.userId);
        return ok(u);
    }

    ResultData<UseData> closeBox(Map<String, String> q) {
        Account a = auth(q);
        UseData u = a.box;
        if (u == null) throw new Fail("20113", "没有正在使用的储物柜");
        String sn = q.get("sn");
        if (sn != null && !sn.equals(u.deviceSn)) throw new Fail("20114", "储物柜不在该设备上");
        Device d = device(u.deviceSn);
        if (d.state != 1) throw new Fail("20108", "设备不在线");
        d.busyBoxes.remove(Integer.valueOf(u.num));
        a.box = null;
        finish(a, u, boxPerMinute, a.boxHistory);
        return ok(u);
    }

    /** Called by the device a ball is put back into (the device is not here, so it is a URL). */
    ResultData<UseData> returnBall(Map<String, String> q) {
        Device d = device(q.get("sn"));
        if (d.state != 1) throw new Fail("20108", "设备不在线");
        String ballSn = q.get("ballSn");
        Account owner = null;
        for (Account a : accounts.values()) {
            if (a.ball != null && (ballSn != null ? ballSn.equals(a.ball.ballSn) : d.sn.equals(a.ball.deviceSn))
                    && (owner == null || a.ball.startTime < owner.ball.startTime)) owner = a;
        }
        if (owner == null) throw new Fail("20115", "没有借出的篮球");
        UseData u = owner.ball;
        owner.ball = null;
        d.balls.add(u.ballSn);
        finish(owner, u, ballPerMinute, owner.ballHistory);
        System.out.println("Device " + d.sn + ": ball " + u.ballSn + " returned by user " + owner.user.userId);
        return ok(u);
    }

    ResultData<UseData> ballResult(Map<String, String> q) {
        Account a = auth(q);
        if (a.ball != null) throw new Fail("20116", "篮球还未归还");
        String sn = q.get("sn");
        for (int i = a.ballHistory.size() - 1; i >= 0; i--) {
            UseData u = a.ballHistory.get(i);
            if (sn == null || sn.equals(u.deviceSn)) return ok(u);
        }
        throw new Fail("20117", "没有用球记录");
    }

    ResultData<ArrayList<UseHistoryData>> useHistory(Map<String, String> q) {
        Account a = auth(q);
        List<UseData> uses = num(q, "type", 1) == 2 ? a.boxHistory : a.ballHistory;
        ArrayList<UseHistoryData> list = new ArrayList<>();
        for (int i = uses.size() - 1; i >= 0; i--) {
            UseData u = uses.get(i);
            UseHistoryData h = new UseHistoryData();
            h.id = u.id;
            h.sn = u.sn;
            h.deviceSn = u.deviceSn;
            h.address = devices.get(u.deviceSn).address;
            h.startTime = u.startTime;
            h.endTime = u.endTime;
            h.consume = u.consume;
            h.num = u.num == null ? 0 : Float.parseFloat(u.num);
            list.add(h);
        }
        return page(list, num(q, "page", 1));
    }

    private UseData running(UseData u, float perMinute) {
        if (u != null) u.consume = cost(u.startTime, now(), perMinute);
        return u;
    }

    /** Ends a use: cost from its minutes, charged to the wallet, written to the history. */
    private void finish(Account a, UseData u, float perMinute, List<UseData> history) {
        u.endTime = now();
        u.consume = cost(u.startTime, u.endTime, perMinute);
        a.info.wallet = money(a.info.wallet - u.consume);
        history.add(u);
        if (a.info.wallet < 0) addScore(a, 2, "欠费扣分", -10);
    }

    private Device device(String sn) {
        Device d = sn == null ? null : devices.get(sn);
        if (d == null) throw new Fail("20101", "设备不存在");
        return d;
    }

    // ---- lists ----

    ResultData<ArrayList<ItemPlace>> courts(Map<String, String> q) {
        auth(q);
        ArrayList<ItemPlace> list = new ArrayList<>();
        for (ItemPlace p : courts) {
            if (same(q.get("province"), p.province) && same(q.get("city"), p.city) && same(q.get("district"), p.district))
                list.add(p);
        }
        return page(list, num(q, "page", 1));
    }

    ResultData<ArrayList<ScoreData>> scores(Map<String, String> q) {
        Account a = auth(q);
        int pn = num(q, "pn", 1);
        ArrayList<ScoreData> list = new ArrayList<>();
        for (int i = a.scores.size() - 1; i >= 0; i--) {
            int v = Integer.parseInt(a.scores.get(i).score);
            if (pn < 0 ? v < 0 : v > 0) list.add(a.scores.get(i));
        }
        if (pn < 0) {
            ResultData<ArrayList<ScoreData>> r = ok(list);
            r.total = list.size();
            return r;
        }
        return page(list, pn);
    }

    ResultData<ArrayList<RechargeData>> chargeInfo(Map<String, String> q) {
        Account a = auth(q);
        ArrayList<RechargeData> list = new ArrayList<>(a.orders);
        Collections.reverse(list);
        ResultData<ArrayList<RechargeData>> r = ok(list);
        r.total = list.size();
        return r;
    }

    // ---- recharge ----

    ResultData<?> charge(Map<String, String> q, boolean wx) {
        Account a = auth(q);
        double charge;
        try {
            charge = Double.parseDouble(q.get("charge"));
        } catch (RuntimeException e) {
            charge = 0;
        }
        if (!(charge > 0) || charge > 10000) throw new Fail("21114", "充值金额不正确");
        RechargeData r = new RechargeData();
        r.id = newId("CZ");
        r.userId = a.user.userId;
        r.chargeQuota = money(charge);
        r.createTime = now();
        r.state = 0;
        r.type = wx ? 1 : 0;
        a.orders.add(r);
        orderOwners.put(r.id, a);
        if (!wx) {
            OrderInfo o = new OrderInfo();
            // The Alipay order string holds only these four unsigned fields. Alipay's app payment
            // expects a signed string with fields such as app_id, method and biz_content, so the
            // real client could not pay it. The PayTask stub ignores orderInfo anyway and always
            // answers 6001.
            o.outtradeno = "out_trade_no=" + r.id + "&total_amount=" + r.chargeQuota + "&subject="
                    + URLEncoder.encode("账户充值", StandardCharsets.UTF_8) + "&timestamp="
                    + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.createTime)), StandardCharsets.UTF_8);
            return ok(o);
        }
        OrderInfoWx w = new OrderInfoWx();
        w.appid = WX_APP_ID;
        w.partnerid = WX_PARTNER_ID;
        // The prepayid is built from the order id rather than issued by WeChat Pay's unified order
        // call, and appid, partnerid and key are the placeholder constants. The sign does follow
        // WeChat's APP scheme: the parameters in ASCII order joined with &, then &key=, then the
        // MD5 in upper case.
        w.prepayid = "wx" + r.id;
        w.noncestr = UUID.randomUUID().toString().replace("-", "");
        w.packagestr = "Sign=WXPay";
        w.timestamp = String.valueOf(r.createTime / 1000);
        w.sign = md5("appid=" + w.appid + "&noncestr=" + w.noncestr + "&package=" + w.packagestr + "&partnerid="
                + w.partnerid + "&prepayid=" + w.prepayid + "&timestamp=" + w.timestamp + "&key=" + WX_KEY).toUpperCase();
        return ok(w);
    }

    /** The payment provider's notice that an order was paid (it is not here, so it is a URL). */
    ResultData<RechargeData> paid(Map<String, String> q) {
        String id = q.get("outtradeno");
        Account a = id == null ? null : orderOwners.get(id);
        if (a == null) throw new Fail("21115", "订单不存在");
        for (RechargeData r : a.orders) {
            if (r.id.equals(id)) {
                if (r.state != 0) throw new Fail("21116", "订单已处理");
                r.state = 1;
                a.info.wallet = money(a.info.wallet + r.chargeQuota);
                return ok(r);
            }
        }
        throw new Fail("21115", "订单不存在");
    }

    // ---- ZhiMa ----

    ResultData<ZhiMaData> zhimaInit(Map<String, String> q) {
        Account a = auth(q);
        String name = q.get("name");
        String no = q.get("no");
        if (name == null || name.trim().isEmpty() || no == null || !no.matches("\\d{17}[\\dXx]"))
            throw new Fail("21120", "请输入正确的姓名和身份证号");
        a.info.name = name.trim();
        a.idNo = no.toUpperCase();
        if (a.user.type < User.ZHIMA_PASS) a.bizNo = newId("ZM");
        if (a.user.type < User.IDCARD_PASS) a.user.type = User.IDCARD_PASS;
        ZhiMaData z = new ZhiMaData();
        // The auth URL points back at this server's zhima-side path, not at Zhima Credit's
        // authorization page. After this call has set bizNo, zhimaCallback marks the user as
        // ZHIMA_PASS without any check by Zhima.
        z.zhimaAuthUrl = baseUrl + "zhima-side/auth?biz_no=" + a.bizNo;
        return ok(z);
    }

    ResultData<String> zhimaCallback(Map<String, String> q) {
        Account a = auth(q);
        if (a.user.type >= User.ZHIMA_PASS) return ok("已认证");
        if (a.bizNo == null) throw new Fail("21121", "请先提交芝麻认证");
        a.user.type = User.ZHIMA_PASS;
        // The score is made up from the ID number instead of being fetched from Zhima Credit. The
        // hash modulo 250 lies in -249..249, so after abs the score falls in 600..849, and the
        // points added lie in (600-550)/10 = 5 up to (849-550)/10 = 29.
        a.zhimaScore = 600 + Math.abs(a.idNo.hashCode() % 250);
        addScore(a, 1, "芝麻信用认证", (a.zhimaScore - 550) / 10);
        return ok("认证成功");
    }

    ResultData<ZhiMaScoreData> zhimaScore(Map<String, String> q) {
        Account a = auth(q);
        if (a.user.type < User.ZHIMA_PASS) throw new Fail("21122", "芝麻信用未授权");
        ZhiMaScoreData s = new ZhiMaScoreData();
        s.bizNo = a.bizNo;
        s.score = a.zhimaScore;
        return ok(s);
    }

    boolean knownBizNo(String bizNo) {
        for (Account a : accounts.values()) if (bizNo != null && bizNo.equals(a.bizNo)) return true;
        return false;
    }

    // ---- helpers ----

    private void addScore(Account a, int type, String name, int score) {
        ScoreData s = new ScoreData();
        s.id = newId("JF");
        s.userId = a.user.userId;
        s.type = type;
        s.name = name;
        s.score = String.valueOf(score);
        s.createTime = now();
        a.scores.add(s);
    }

    static <T> ResultData<T> ok(T result) {
        ResultData<T> r = new ResultData<>();
        r.state = true;
        r.result = result;
        return r;
    }

    static <T> ResultData<ArrayList<T>> page(List<T> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        ResultData<ArrayList<T>> r = ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        r.page = page;
        r.limit = PAGE_SIZE;
        r.total = all.size();
        return r;
    }

    private Map<String, String> qa(String s) {
        if (s == null || !s.trim().startsWith("{")) return null;
        try {
            Map<String, String> m = gson.fromJson(s, new TypeToken<Map<String, String>>() {
            }.getType());
            for (String v : m.values()) if (v == null || v.isEmpty()) return null;
            return m.isEmpty() ? null : m;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("21301", "请输入正确的手机号");
    }

    private static boolean same(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    static int num(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
    }

    private static float cost(long start, long end, float perMinute) {
        long minutes = Math.max(1, (end - start + 59999) / 60000);
        return money(minutes * (double) perMinute);
    }

    private static float money(double v) {
        return Math.round(v * 100) / 100f;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long todayAt(String hhmm) {
        String[] p = hhmm.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
