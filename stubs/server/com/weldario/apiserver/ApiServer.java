/*
 * Stand-in for the app's HTTP API server (the one NetManager and UserManager talk to), which can't
 * be had. One JDK HttpServer on 127.0.0.1 answers the signed form requests on /index.php and
 * /log.php from a small in-memory store; catalogues (templates, themes, favourites, notices, latest
 * version, collect config) come from api-data.json beside it. SMS codes are only printed to the
 * log. Third-party sign-in trusts the token "str" it is given as the identity on that channel, and
 * payment always answers unpaid. The mail server stand-in (MailServer), when started with it, gets
 * each account's mailbox and gives the uploaded records their folder. Compiled with the tests only.
 */
package com.weldario.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    private static final String DOMAIN = "@notes.example";
    private static final String BAD_LOGIN = "wrong username or password";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One account. username doubles as loginname; ids maps a third-party channel to its identity. */
    private static class User {
        String uid, username, password, registerType, nickname = "", mobile = "", remindstatus = "", remindtime = "";
        String usersign = uuid();
        boolean head, vip; // vip is never set: payment never grants it
        long version;
        final Map<String, String> ids = new HashMap<>();
        final List<JsonObject> uploads = new ArrayList<>();
        final List<String[]> collects = new ArrayList<>(); // {channel, url, date}
    }

    /** A failure reply with this message. */
    private static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] png;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>(), tokens = new HashMap<>(), countersigns = new HashMap<>();
    private final Map<String, JsonObject> shares = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 10000;
    /** The mail server stand-in started with this one, or null. */
    MailServer mail;

    private ApiServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/api-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4E9D8));
        g.fillRect(0, 0, 48, 48);
        g.setColor(new Color(0xC0392B));
        g.fillOval(8, 8, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::api);
        server.createContext("/log.php", this::api);
        server.createContext("/img/", ex -> send(ex, 200, "image/png", png));
        server.createContext("/share/", ex -> {
            JsonObject rec = shares.get(ex.getRequestURI().getPath().substring(7));
            send(ex, rec == null ? 404 : 200, "application/json", (rec == null ? "{}" : GSON.toJson(rec)).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent to this mobile, or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Starts both stand-ins: API port (8090), SMTP port (3025), IMAP port (3143). */
    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        MailServer mail = MailServer.start(api, args.length > 1 ? Integer.parseInt(args[1]) : 3025, args.length > 2 ? Integer.parseInt(args[2]) : 3143);
        System.out.println(api.url() + " smtp " + mail.smtpPort() + " imap " + mail.imapPort());
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> f = new TreeMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) f.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        StringBuilder signed = new StringBuilder();
        f.forEach((k, v) -> { if (!k.equals("sign")) signed.append(signed.length() > 0 ? "&" : "").append(k).append('=').append(v); });
        String m = f.getOrDefault("method", "");
        JsonObject reply;
        try {
            if (!md5(signed.toString()).equals(f.get("sign"))) throw new Fail("bad sign");
            if (ex.getRequestURI().getPath().equals("/log.php") != m.equals("locallog")) throw new Fail("unknown method");
            reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.add("data", call(m, f, "http://" + ex.getRequestHeaders().getFirst("Host")));
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("msg", e instanceof Fail ? e.getMessage() : "bad request");
            if (m.equals("versionall")) reply.addProperty("errorcode", reply.get("msg").getAsString());
        }
        System.out.println("[api] " + m + " -> " + reply.get("status").getAsString() + (reply.has("msg") ? ": " + reply.get("msg").getAsString() : ""));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Does the work of one request; returns the reply's "data" or throws Fail. */
    private JsonElement call(String m, Map<String, String> f, String base) {
        JsonObject d = abs(data, base).getAsJsonObject();
        String name = f.get("username"), pw = f.get("password"), mobile = f.get("mobile"), check = f.get("checknum");
        String ch = f.get("channel"), str = f.get("str");
        User u;
        switch (m) {
            case "login":
                u = find(name);
                need(u != null && u.password.equals(pw), BAD_LOGIN);
                return user(u, base);
            case "register":
                need(!blank(name) && !blank(pw), "username and password needed");
                need(find(name) == null, "user exists");
                return user(mailbox(add(strip(name), pw, "1")), base);
            case "checkuserinfo":
                u = auth(f);
                need(u.usersign.equals(f.get("secKey")), "bad secKey");
                return user(u, base);
            case "modifypwd":
                u = find(name);
                need(u != null && u.password.equals(f.get("password_old")), BAD_LOGIN);
                need(!blank(f.get("password_new")), "new password needed");
                u.password = f.get("password_new");
                return user(mailbox(u), base);
            case "deleteuser":
                users.remove(auth(f).uid);
                return new JsonObject();
            case "mobile_reg":
                need(!blank(mobile), "mobile needed");
                need(find(mobile) == null, "mobile already registered");
                if (check == null) return sendCode(mobile);
                checkCode(mobile, check);
                need(!blank(pw), "password needed");
                u = add(mobile, pw, "2");
                u.mobile = mobile;
                return user(mailbox(u), base);
            case "bindphonenum":
                u = auth(f);
                need(!blank(mobile), "mobile needed");
                need(find(mobile) == null || find(mobile) == u, "mobile bound to another user");
                if (blank(check)) return sendCode(mobile);
                checkCode(mobile, check);
                u.mobile = mobile;
                return new JsonObject();
            case "phonefindpwd":
                u = blank(mobile) ? null : find(mobile);
                need(u != null, "mobile not registered");
                if (blank(check)) return sendCode(mobile);
                checkCode(mobile, check);
                need(!blank(f.get("password_new1")) && f.get("password_new1").equals(f.get("password_new2")), "passwords differ");
                u.password = f.get("password_new1");
                mailbox(u);
                return new JsonObject();
            case "getuserinfo":
                return user(auth(f), base);
            case "userinfo":
                u = auth(f);
                need(!blank(f.get("nickname")), "nickname needed");
                u.nickname = f.get("nickname");
                return new JsonObject();
            case "userinvitation":
                u = auth(f);
                need(!blank(f.get("countersign")), "countersign needed");
                need(countersigns.putIfAbsent(f.get("countersign"), u.uid) == null, "countersign taken");
                return new JsonObject();
            case "makeusertoken":
            case "ststoken":
                u = auth(f);
                String token = uuid();
                tokens.put(token, u.uid);
                if (m.equals("makeusertoken")) return obj("token", token);
                JsonObject cred = obj("SecurityToken", token);
                cred.addProperty("Expiration", System.currentTimeMillis() + 3600_000L);
                return obj("Credentials", cred);
            case "template_lock":
                if (f.containsKey("protocol_name")) {
                    for (JsonElement t : d.getAsJsonArray("templates"))
                        if (f.get("protocol_name").equals(t.getAsJsonObject().get("protocol_name").getAsString())) return t;
                    throw new Fail("no such template");
                }
                if (name != null) auth(f);
                return obj("items", d.get("templates"));
            case "theme_template_lock":
                if (name != null) auth(f);
                JsonArray items = new JsonArray();
                for (JsonElement t : d.getAsJsonArray("templates"))
                    if (t.getAsJsonObject().get("theme_id").getAsString().equals(f.get("theme_id"))) items.add(t);
                return obj("items", items);
            case "theme":
                return obj("items", d.get("themes"));
            case "favtemplate":
                return obj("items", d.get("favourites"));
            case "checktemplatebind":
                return obj("bind", auth(f).vip ? "yes" : "no");
            case "checkversion":
            case "checkupdate":
                JsonObject latest = d.getAsJsonObject("version");
                if (!newer(latest.get("version").getAsString(), f.get("version"))) return JsonNull.INSTANCE;
                JsonObject v = obj("url", latest.get("url"));
                v.add("content", latest.get("content"));
                return v;
            case "sdk_notice":
                need(f.get("pn") != null && d.getAsJsonObject("notices").has(f.get("pn")), "no notice");
                return d.getAsJsonObject("notices").get(f.get("pn"));
            case "locallog":
                logs.add(f.get("data"));
                System.out.println("[api] log received, " + f.getOrDefault("data", "").length() + " chars");
                return JsonNull.INSTANCE;
            case "asyn_mail":
                u = auth(f);
                JsonElement up = JsonParser.parseString(str);
                JsonArray recs = up.isJsonArray() ? up.getAsJsonArray() : new JsonArray();
                if (up.isJsonObject()) recs.add(up);
                need(recs.size() > 0, "no records");
                for (JsonElement r : recs) need(r.isJsonObject() && r.getAsJsonObject().has("s") && r.getAsJsonObject().has("o"), "each record needs s and o");
                for (JsonElement r : recs) {
                    JsonObject rec = r.getAsJsonObject().deepCopy();
                    rec.addProperty("v", ++u.version);
                    if (mail != null && !rec.has("folder")) rec.addProperty("folder", MailServer.FOLDER);
                    u.uploads.add(rec);
                }
                JsonObject done = obj("asyn", "success");
                done.addProperty("v", u.version);
                return done;
            case "versionall":
            case "userversion":
                u = auth(f);
                long since = Long.parseLong(f.get("version"));
                JsonArray newer = new JsonArray();
                for (JsonObject rec : u.uploads) if (rec.get("v").getAsLong() > since) newer.add(rec);
                return obj("items", newer);
            case "versionfolder":
                return obj("items", upload(auth(f), f.get("dataid")));
            case "share_bottle":
                u = auth(f);
                shares.put(uuid(), upload(u, f.get("dataid")));
                return obj("username", u.username);
            case "sharecontent":
                u = auth(f);
                String key = uuid();
                shares.put(key, upload(u, f.get("dataid")));
                JsonObject share = obj("share_url", base + "/share/" + key);
                share.addProperty("email", u.username + DOMAIN);
                return share;
            case "login_third":
                need(!blank(ch) && !blank(str), "channel and token needed");
                u = third(ch, str);
                if (u == null) {
                    u = add(null, uuid().substring(0, 12), "3");
                    u.username = ch + u.uid;
                    u.nickname = ch + " user " + u.uid;
                    u.head = true;
                    u.ids.put(ch, str);
                    mailbox(u);
                }
                return user(u, base);
            case "bindthird":
                u = auth(f);
                need(!blank(ch) && !blank(str), "channel and token needed");
                need(third(ch, str) == null || third(ch, str) == u, "bound to another user");
                u.ids.put(ch, str);
                return user(u, base);
            case "unbinduser":
                need(auth(f).ids.remove(ch) != null, "not bound");
                return new JsonObject();
            case "google_pay":
                auth(f);
                throw new Fail("purchase not verified");
            case "collect_config":
                need(ch != null && d.getAsJsonObject("collect").has(ch), "no such channel");
                return d.getAsJsonObject("collect").get(ch);
            case "collect_url":
                u = auth(f);
                need(!blank(f.get("url")), "url needed");
                u.collects.add(new String[]{ch, f.get("url"), LocalDate.now().toString()});
                return new JsonObject();
            case "weixin_space":
                u = auth(f);
                Map<String, Integer> days = new TreeMap<>();
                for (String[] c : u.collects) if ("weixin".equals(c[0])) days.merge(c[2], 1, Integer::sum);
                JsonArray perDay = new JsonArray();
                days.forEach((day, n) -> { JsonObject o = obj("createdate", day); o.addProperty("num", n); perDay.add(o); });
                JsonObject space = obj("items", perDay);
                space.addProperty("sum", days.values().stream().mapToInt(Integer::intValue).sum());
                return space;
            case "wxremind":
                u = auth(f);
                boolean bound = u.ids.containsKey("wx");
                if ("savestatus".equals(f.get("opt"))) {
                    need(bound, "WeChat not bound");
                    u.remindstatus = f.getOrDefault("remindstatus", "");
                    u.remindtime = f.getOrDefault("remindtime", "");
                    return obj("open", "1".equals(u.remindstatus) ? "yes" : "no");
                }
                JsonObject status = obj("remindstatus", u.remindstatus);
                status.addProperty("remindtime", u.remindtime);
                JsonObject remind = obj("bind", bound ? "yes" : "no");
                remind.add("bindinfo", status);
                return remind;
            default:
                throw new Fail("unknown method");
        }
    }

    /**
     * The user a name stands for, with or without the mail domain, by username or bound mobile;
     * an empty name stands for nobody.
     */
    private User find(String name) {
        String n = strip(name);
        if (blank(n)) return null;
        for (User u : users.values()) if (u.username.equals(n) || u.mobile.equals(n)) return u;
        return null;
    }

    private User auth(Map<String, String> f) {
        User u = find(f.get("username"));
        need(u != null && u.password.equals(f.get("password")), BAD_LOGIN);
        return u;
    }

    private User third(String channel, String identity) {
        for (User u : users.values()) if (identity.equals(u.ids.get(channel))) return u;
        return null;
    }

    private User add(String username, String password, String registerType) {
        User u = new User();
        u.uid = String.valueOf(++nextUid);
        u.username = username;
        u.password = password;
        u.registerType = registerType;
        users.put(u.uid, u);
        return u;
    }

    /** Gives the mail server stand-in, if any, the account's mailbox as it now is. */
    private User mailbox(User u) {
        if (mail != null) mail.setUser(u.username + DOMAIN, u.password);
        return u;
    }

    /** The latest upload of dataId by this user. */
    private static JsonObject upload(User u, String dataId) {
        for (int i = u.uploads.size() - 1; i >= 0; i--) if (u.uploads.get(i).get("s").getAsString().equals(dataId)) return u.uploads.get(i);
        throw new Fail("no such data");
    }

    private JsonElement sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[api] SMS code for " + mobile + ": " + code);
        return new JsonObject();
    }

    private void checkCode(String mobile, String code) {
        need(code != null && code.equals(codes.get(mobile)), "wrong code");
    }

    /** The account as the login, register and user-info readers take it. */
    private static JsonObject user(User u, String base) {
        JsonObject o = obj("uid", u.uid);
        o.addProperty("username", u.username);
        o.addProperty("password", u.password);
        o.addProperty("loginname", u.username);
        o.addProperty("email", u.username + DOMAIN);
        o.addProperty("nickname", u.nickname);
        o.addProperty("mobile", u.mobile);
        o.addProperty("useremail", u.ids.getOrDefault("email", ""));
        o.addProperty("userwx", u.ids.getOrDefault("wx", ""));
        o.addProperty("userqq", u.ids.getOrDefault("qq", ""));
        o.addProperty("userfb", u.ids.getOrDefault("fb", ""));
        o.addProperty("usersign", u.usersign);
        o.addProperty("registerType", u.registerType);
        o.addProperty("headImg", u.head ? base + "/img/head.png" : "");
        o.addProperty("expiredate", "");
        o.addProperty("isVip", u.vip);
        o.addProperty("expireVip", "");
        return o;
    }

    /** A copy of e with every string starting with "/" made an absolute URL of this server. */
    private static JsonElement abs(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), abs(en.getValue(), base)));
            return o;
        }
        return e;
    }

    /** Whether dotted version a is above b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive((String) value));
        return o;
    }

    private static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String strip(String name) {
        String n = name.trim();
        return n.endsWith(DOMAIN) ? n.substring(0, n.length() - DOMAIN.length()) : n;
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
