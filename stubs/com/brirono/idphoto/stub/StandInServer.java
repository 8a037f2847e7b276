/*
 * Serves every request through one synchronized handler, so the static maps change for one request
 * at a time. The handler first checks the failing map for the path, then lets route pick a method
 * by path or fall back to a stored file. It turns the reply into a response by its type: null
 * gives 404, bytes are typed PNG, JPEG or octet stream by their first bytes, a String is HTML,
 * anything else JSON. Account calls find the user by the token header that login sets. Photo calls
 * check the keys from photo/key, and keep registers each picture under the names that takeCutPic
 * and the file routes later serve.
 */
package com.brirono.idphoto.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend and the ID-photo service (the addresses in MyApis), on
 * 127.0.0.1:8866. It keeps everything in memory and checks what it is given. It stands in for the
 * SMS gateway by printing "SMS <phone>: <code>". Face detection, cut-out, beauty and clothes
 * compositing are not rebuilt: the uploaded picture is kept and served back under every name and
 * URL the photo service hands out. Nothing is ever paid.
 */
public class StandInServer {

    private static final String BASE = "http://127.0.0.1:8866/";
    private static final String[] BACKGROUNDS = {"blue", "white", "red"};
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random random = new Random();

    private static HttpServer server;
    private static String envKey, cutKey, checkKey, clothesKey;
    private static int nextId = 1;
    // 用户（按手机号）、最近一次发送的验证码
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    // 可访问的文件（按路径）、证件照服务发出的 file_name
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static JsonObject lastCutCheck;
    // 测试用：这些路径的请求得到错误页（false）或断开的连接（true）
    private static final Map<String, Boolean> failing = new HashMap<>();

    private static class User {
        String id, phone, token, nickname = "", uhead = "", password = "";
        List<Map<String, Object>> feedback = new ArrayList<>();
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        envKey = newId();
        cutKey = newId();
        checkKey = newId();
        clothesKey = newId();
        String[] kinds = {"boy", "girl", "kid"};
        for (int k = 0; k < kinds.length; k++) {
            for (int i = 1; i <= 6; i++) {
                int rgb = java.awt.Color.HSBtoRGB((k * 6 + i - 1) / 18f, 0.45f, 0.85f);
                files.put("clothes/applet_" + kinds[k] + i + ".png", png(120, 160, rgb));
            }
        }
        files.put("banner/photo.png", png(750, 200, 0x1BDBCC));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8866), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server listening on " + BASE);
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** For tests: the last cut_check_pic request as received. */
    public static synchronized JsonObject lastCutCheck() {
        return lastCutCheck;
    }

    /** For tests: requests on this path get a 502 error page, or with drop a closed connection, until heal(). */
    public static synchronized void fail(String path, boolean drop) {
        failing.put(path, drop);
    }

    public static synchronized void heal() {
        failing.clear();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().substring(1);
            Boolean drop = failing.get(path);
            if (Boolean.TRUE.equals(drop)) {
                ex.close();
                return;
            }
            reply = drop == null ? route(path, body, ex) : page("502 Bad Gateway");
            status = drop == null ? status : 502;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = e.toString();
        }
        byte[] out;
        String type;
        if (reply == null) {
            status = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else if (reply instanceof byte[]) {
            out = (byte[]) reply;
            type = out.length > 3 && out[0] == (byte) 0x89 && out[1] == 'P' ? "image/png"
                    : out.length > 2 && out[0] == (byte) 0xFF && out[1] == (byte) 0xD8 ? "image/jpeg"
                    : "application/octet-stream";
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(String path, byte[] body, HttpExchange ex) {
        User user = null;
        String token = ex.getRequestHeaders().getFirst("token");
        for (User u : users.values()) {
            if (token != null && token.equals(u.token)) {
                user = u;
            }
        }
        switch (path) {
            case "user/sendcode": return sendcode(form(body));
            case "user/login": return login(form(body), ex);
            case "user/retrieve": return retrieve(form(body));
            case "user/uppassword": return uppassword(form(body), user);
            case "user/combination": return combination(form(body), user);
            case "user/withdraw":
                if (user == null) return fail("登录已失效，请重新登录");
                users.remove(user.phone);
                return ok("账号已注销");
            case "feedback": return feedback(form(body), user);
            case "banner/list": return banner(form(body));
            case "banner/page":
                return page("证件照拍摄小贴士", "光线均匀，避免脸上有阴影。", "正对镜头，露出眉毛和耳朵。", "背景简洁，衣着整洁。");
            case "upload": return upload(ex, body);
            case "pay/wxpay": return pay(form(body), true);
            case "pay/alipay": return pay(form(body), false);
            case "page/agreement":
                return page("用户协议", "欢迎使用本应用。本应用用于拍摄和制作证件照。",
                        "您上传的照片仅用于制作您的证件照。", "请勿上传他人的照片或违法内容。",
                        "电子照需付费后保存，价格以支付页面显示为准。");
            case "page/policy":
                return page("隐私政策", "我们收集您的手机号，用于登录和找回密码。",
                        "您上传的照片仅用于制作证件照，不用于其他用途。",
                        "您可以在“账号与安全”中注销账号，注销后账号信息将被删除。",
                        "如有疑问，请在客服页面留言。");
            case "photo/key":
                return map("code", 0, "msg", "", "result", map("env_pickey", envKey, "cut_pickey", cutKey,
                        "cut_check_pickey", checkKey, "cut_change_clotheskey", clothesKey));
            case "photo/env_pic": return envPic(json(body));
            case "photo/cut_check_pic": return cutCheck(json(body));
            case "photo/cut_change_clothes": return changeClothes(json(body));
            case "photo/take_cut_pic_v2": return takeCutPic(json(body));
            default: return files.get(path);
        }
    }

    // ---- 账号 ----

    private static Object sendcode(Map<String, String> f) {
        String phone = f.get("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return fail("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private static boolean codeOk(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static Object login(Map<String, String> f, HttpExchange ex) {
        String phone = f.get("phone");
        User u = users.get(phone);
        if (f.containsKey("code")) {
            if (!codeOk(phone, f.get("code"))) {
                return fail("验证码错误");
            }
            if (u == null) {
                u = new User();
                u.id = String.valueOf(nextId++);
                u.phone = phone;
                users.put(phone, u);
            }
        } else if (u == null || u.password.isEmpty() || !u.password.equals(f.get("password"))) {
            return fail("手机号或密码错误");
        }
        u.token = newId();
        return map("code", 0, "msg", "登录成功", "result", map("id", u.id, "phone", u.phone,
                "nickname", u.nickname, "uhead", u.uhead, "password", u.password,
                "ip", ex.getRemoteAddress().getAddress().getHostAddress(), "appid", "", "openid", "",
                "email", "", "uvip", "0", "token", u.token));
    }

    private static Object retrieve(Map<String, String> f) {
        User u = users.get(f.get("phone"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!codeOk(u.phone, f.get("code"))) {
            return fail("验证码错误");
        }
        return setPassword(u, f.get("newpassword"));
    }

    private static Object uppassword(Map<String, String> f, User u) {
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String old = f.get("oldpassword");
        if (old != null && !old.equals(u.password)) {
            return fail("原密码错误");
        }
        return setPassword(u, f.get("newpassword"));
    }

    private static Object setPassword(User u, String password) {
        if (password == null || password.isEmpty()) {
            return fail("请输入新密码");
        }
        u.password = password;
        return ok("密码设置成功");
    }

    private static Object combination(Map<String, String> f, User u) {
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String phone = f.get("phone");
        if (f.containsKey("nickname")) {
            u.nickname = f.get("nickname");
        } else if (f.containsKey("uhead")) {
            u.uhead = f.get("uhead");
        } else if (phone != null) {
            if (!codeOk(phone, f.get("code"))) {
                return fail("验证码错误");
            }
            User other = users.get(phone);
            if (other != null && other != u) {
                return fail("该手机号已绑定其他账号");
            }
            users.remove(u.phone);
            u.phone = phone;
            users.put(phone, u);
        } else {
            return fail("没有要修改的内容");
        }
        return ok("修改成功");
    }

    // ---- 意见反馈、轮播图、上传、支付 ----

    private static Object feedback(Map<String, String> f, User u) {
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String content = f.get("content");
        if (content != null && !content.isEmpty()) {
            u.feedback.add(map("type", "0", "content", content));
        }
        return map("code", 0, "msg", content != null ? "提交成功" : "", "result", u.feedback);
    }

    private static Object banner(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        if ("1".equals(f.get("type"))) {
            list.add(map("photo", BASE + "banner/photo.png", "photourl", BASE + "banner/page"));
        }
        return map("code", 0, "msg", "", "result", list);
    }

    private static Object upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return map("code", 1, "msg", "没有收到文件");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"file\"")) {
                String data = part.substring(end + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                String path = "files/up_" + newId() + extension(bytes);
                files.put(path, bytes);
                return map("url", BASE + path, "furl", BASE + path);
            }
        }
        return map("code", 1, "msg", "没有收到文件");
    }

    private static Object pay(Map<String, String> f, boolean wx) {
        String productid = f.get("productid");
        String orderid = f.get("orderid");
        int price = "product_3".equals(productid) ? 3 : "product_12".equals(productid) ? 12 : 0;
        if (price == 0) {
            return fail("商品不存在");
        }
        if (orderid == null || orderid.isEmpty()) {
            return fail("缺少订单号");
        }
        if (wx) {
            Map<String, Object> order = map("appid", "standin", "noncestr", newId(), "partnerid", "standin",
                    "prepayid", "prepay_" + orderid, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("sign", md5("appid=standin&noncestr=" + order.get("noncestr") + "&package=Sign=WXPay"
                    + "&partnerid=standin&prepayid=" + order.get("prepayid") + "&timestamp=" + order.get("timestamp")));
            return order;
        }
        return map("result", "out_trade_no=" + encode(orderid) + "&product_id=" + encode(productid)
                + "&total_amount=" + price + ".00&subject=" + encode("证件照") + "&photokey="
                + encode(f.get("photokey")) + "&file_name=" + encode(f.get("file_name"))
                + "&source=" + encode(f.get("source")));
    }

    // ---- 证件照服务 ----

    private static Object envPic(JsonObject j) {
        if (!envKey.equals(str(j, "app_key"))) {
            return photoFail("401", "app_key错误");
        }
        if (read(base64(str(j, "file"))) == null) {
            return photoFail("400", "图片无法识别");
        }
        return map("code", "200");
    }

    private static Object cutCheck(JsonObject j) {
        lastCutCheck = j;
        if (!checkKey.equals(str(j, "app_key"))) {
            return photoFail("401", "app_key错误");
        }
        String spec = str(j, "spec_id");
        if (spec == null || spec.isEmpty()) {
            return photoFail("400", "缺少规格ID");
        }
        byte[] bytes = base64(str(j, "file"));
        BufferedImage img = read(bytes);
        if (img == null) {
            return photoFail("400", "图片无法识别");
        }
        List<String> names = new ArrayList<>(), wm = new ArrayList<>(), print = new ArrayList<>();
        keep(bytes, names, wm, print);
        List<Object> notChecked = new ArrayList<>();
        notChecked.add(map("check_param", "width", "check_value", img.getWidth(),
                "param_message", "照片宽度" + img.getWidth() + "像素"));
        notChecked.add(map("check_param", "height", "check_value", img.getHeight(),
                "param_message", "照片高度" + img.getHeight() + "像素"));
        return map("code", "200", "result", map("check_result", map("name", "规格" + spec, "spec_id", spec),
                "file_name", names, "img_wm_url_list", wm, "print_wm_url_list", print),
                "not_check_result", notChecked);
    }

    private static Object changeClothes(JsonObject j) {
        if (!clothesKey.equals(str(j, "app_key"))) {
            return photoFail("401", "app_key错误");
        }
        if (!files.containsKey("clothes/" + str(j, "clothes") + ".png")) {
            return photoFail("404", "换装模板不存在");
        }
        String origin = str(j, "origin_pic_name");
        byte[] bytes = origin != null ? files.get(origin.replace(BASE, "")) : base64(str(j, "file"));
        if (origin != null && bytes == null) {
            return photoFail("404", "原图不存在");
        }
        if (read(bytes) == null) {
            return photoFail("400", "图片无法识别");
        }
        List<String> names = new ArrayList<>(), wm = new ArrayList<>(), print = new ArrayList<>();
        keep(bytes, names, wm, print);
        return map("code", "200", "wm_pic_url", wm, "print_wm_pic_url", print, "final_pic_name", names);
    }

    private static Object takeCutPic(JsonObject j) {
        String key = str(j, "app_key");
        if (!Arrays.asList(envKey, cutKey, checkKey, clothesKey).contains(key)) {
            return map("data", map("code", 401));
        }
        String name = str(j, "file_name");
        byte[] bytes = photos.get(name);
        if (bytes == null) {
            return map("data", map("code", 404));
        }
        files.put("files/clean_" + name, bytes);
        files.put("files/clean_print_" + name, bytes);
        return map("data", map("code", 200, "file_name", BASE + "files/clean_" + name,
                "file_name_list", BASE + "files/clean_print_" + name));
    }

    /** Keeps the picture under one new name per background (blue, white, red) and its URLs. */
    private static void keep(byte[] bytes, List<String> names, List<String> wm, List<String> print) {
        String id = newId();
        for (String background : BACKGROUNDS) {
            String name = id + "_" + background + extension(bytes);
            photos.put(name, bytes);
            files.put("files/wm_" + name, bytes);
            files.put("files/print_wm_" + name, bytes);
            names.add(name);
            wm.add(BASE + "files/wm_" + name);
            print.add(BASE + "files/print_wm_" + name);
        }
    }

    // ---- 工具 ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return map("code", 0, "msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 1, "msg", msg);
    }

    private static Map<String, Object> photoFail(String code, String error) {
        return map("code", code, "error", error);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static byte[] base64(String text) {
        try {
            return text == null ? null : Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static String extension(byte[] bytes) {
        return bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png" : ".jpg";
    }

    private static byte[] png(int width, int height, int rgb) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String page(String title, String... lines) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>");
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String encode(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
