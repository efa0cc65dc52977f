// Part of the backend stand-in server (not the app): answers every endpoint the app calls (see
// the project's ENDPOINTS list) from the request and the state it keeps: auth tokens with their
// signature keys, users found or created by guest/provider logins, sign-in (Xbase) credentials,
// kept reports and uploads, and the files it serves (a game archive zip and an APK made at start
// from its data folder, with their real md5).
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendApi implements HttpHandler {

    public static final int CODE_OK = 0;
    public static final int CODE_TOKEN_EXPIRED = 50315;
    public static final int CODE_TOKEN_INVALID = 50301;
    public static final int CODE_TOKEN_KICKOUT = 50307;
    /** A request signed with a token whose signature does not match. */
    public static final int CODE_BAD_SIGN = 40003;
    public static final int CODE_NOT_LOGIN = 10001;
    public static final int CODE_NICKNAME_EXISTS = 10002;
    public static final int CODE_NO_UPDATE = 6111;

    private static final String NO_TOKEN = "00000000-0000-0000-0000-000000000000";

    private final File mDataDir;
    private final Map<String, Object> mSettings;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, Token> mTokens = new HashMap<>();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, User> mUsersByKey = new HashMap<>();
    private long mNextUserId = 100001;
    private final Map<String, String> mProviderTokens = new HashMap<>();
    private final Map<String, String> mXbaseRefreshTokens = new HashMap<>();
    private final Map<String, String> mXbaseAccessTokens = new HashMap<>();

    private final List<Map<String, Object>> mReports = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> mUploads = new CopyOnWriteArrayList<>();
    /** Served files: path -> bytes. */
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, Object> mArchives = new LinkedHashMap<>();
    private Map<String, Object> mUpdate;

    static final class Token {
        final String auth;
        final String key;
        final long createAt;
        long expireAt;
        final String device;
        long userId;
        boolean kicked;

        Token(String auth, String key, long createAt, long expireAt, String device, long userId) {
            this.auth = auth;
            this.key = key;
            this.createAt = createAt;
            this.expireAt = expireAt;
            this.device = device;
            this.userId = userId;
        }
    }

    static final class User {
        final long id;
        final String type;
        String nickname;
        String avatar = "";
        long balance;
        final String inviteCode;
        String token;

        User(long id, String type, String nickname, long balance, String inviteCode) {
            this.id = id;
            this.type = type;
            this.nickname = nickname;
            this.balance = balance;
            this.inviteCode = inviteCode;
        }
    }

    BackendApi(File dataDir) throws IOException {
        mDataDir = dataDir;
        mSettings = Json.parseObject(read("settings.json"));
        prepareArchives();
        prepareUpdate();
    }

    // ---------------------------------------------------------------- data files

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private Object dataFile(String name) {
        try {
            return Json.parse(read(name));
        } catch (IOException e) {
            return null;
        }
    }

    private String setting(String key) {
        Object v = mSettings.get(key);
        return v == null ? "" : v.toString();
    }

    private long settingLong(String key, long def) {
        Object v = mSettings.get(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    @SuppressWarnings("unchecked")
    private List<Object> settingList(String key) {
        Object v = mSettings.get(key);
        return v instanceof List ? (List<Object>) v : Collections.emptyList();
    }

    /** Each folder under archives/ becomes a zip served with its md5 in the file name. */
    @SuppressWarnings("unchecked")
    private void prepareArchives() throws IOException {
        Object list = dataFile("archives.json");
        if (!(list instanceof Map)) {
            return;
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) list).entrySet()) {
            Map<String, Object> info = (Map<String, Object>) e.getValue();
            byte[] zip = zipFolder(new File(mDataDir, "archives/" + e.getKey()));
            String path = "/archives/" + e.getKey() + "/" + info.get("version") + "/md5_" + md5Hex(zip) + ".zip";
            mFiles.put(path, zip);
            Map<String, Object> entry = new LinkedHashMap<>(info);
            entry.put("path", path);
            mArchives.put(e.getKey(), entry);
        }
    }

    private static byte[] zipFolder(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + f.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** The update offer of update.json, with an APK (a zip holding its manifest text) to serve. */
    @SuppressWarnings("unchecked")
    private void prepareUpdate() throws IOException {
        Object update = dataFile("update.json");
        if (!(update instanceof Map)) {
            return;
        }
        mUpdate = new LinkedHashMap<>((Map<String, Object>) update);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("<manifest package=\"com.go.teenpatti.win\" versionCode=\""
                    + mUpdate.get("target_version") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] apk = bytes.toByteArray();
        String path = "/apk/teenpatti-" + mUpdate.get("target_version") + ".apk";
        mFiles.put(path, apk);
        mUpdate.put("download_url", setting("cdn_url") + path);
        mUpdate.put("md5", md5Hex(apk));
    }

    // ---------------------------------------------------------------- test hooks

    /** Makes a kept token expired, as time would. */
    public synchronized void expireToken(String auth) {
        Token t = mTokens.get(auth);
        if (t != null) {
            t.expireAt = now() - 1;
        }
    }

    /** The user id a token is bound to, 0 for none, -1 for an unknown token. */
    public synchronized long userOfToken(String auth) {
        Token t = mTokens.get(auth);
        return t == null ? -1 : t.userId;
    }

    public synchronized String nicknameOf(long userId) {
        User u = mUsers.get(userId);
        return u == null ? null : u.nickname;
    }

    public List<Map<String, Object>> reports() {
        return mReports;
    }

    public List<Map<String, Object>> uploads() {
        return mUploads;
    }

    // ---------------------------------------------------------------- HTTP

    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final String rawQuery;
        final byte[] body;
        Token token;

        Call(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.path = ex.getRequestURI().getRawPath();
            this.rawQuery = ex.getRequestURI().getRawQuery();
            this.body = body;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            return Json.parseObject(bodyText());
        }

        Map<String, String> query() {
            Map<String, String> q = new LinkedHashMap<>();
            for (String[] p : queryPairs(rawQuery)) {
                q.put(p[0], p[1]);
            }
            return q;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            Call call = new Call(ex, in.readAllBytes());
            byte[] file;
            synchronized (this) {
                file = "GET".equals(call.method) ? mFiles.get(call.path) : null;
            }
            if (file != null) {
                send(ex, 200, "application/octet-stream", file);
            } else if ("GET".equals(call.method) && call.path.startsWith("/static/") && call.path.endsWith(".png")) {
                send(ex, 200, "image/png", png(call.path));
            } else if (call.path.startsWith("/v1/")) {
                xbase(call);
            } else {
                Object answer;
                synchronized (this) {
                    answer = route(call);
                }
                if (answer == null) {
                    sendJson(ex, 404, Json.obj("code", 404, "msg", "not found: " + call.path));
                } else {
                    sendJson(ex, 200, answer);
                }
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, Json.obj("code", 500, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, Object> ok(Object data) {
        return Json.obj("code", CODE_OK, "msg", "ok", "data", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return Json.obj("code", code, "msg", msg);
    }

    /** The answer of a game API call; null for an unknown path. */
    private Object route(Call c) {
        String p = c.path;
        if (p.equals("/api/game_christis/app/create")) {
            return tokenCreate(c);
        }
        if (p.equals("/api/game_christis/app/refresh")) {
            return tokenRefresh(c);
        }
        if (p.equals(setting("resolve_path"))) {
            return Json.obj(setting("resolve_key"), Json.obj("api", settingList("api_hosts"),
                    "event_report", settingList("report_hosts")));
        }
        if (p.equals("/api/event_report/v1/vidhunter/event/report")
                || p.equals("/api/event_report/v1/app_store/event/pass_back")) {
            mReports.add(c.json());
            return ok(Json.obj());
        }
        if (p.equals("/api/user/v1/feedback/uploadfeedbackfile")) {
            return feedback(c);
        }
        // Every other game API: a token, when sent, must be valid and sign its request.
        Map<String, Object> tokenError = checkToken(c);
        if (tokenError != null) {
            return tokenError;
        }
        switch (p) {
            case "/api/user/v3/account/guestlogin":
                return login(c, "guest", "device:" + c.header("Device-Id"));
            case "/api/user/v3/account/login":
                return login(c, "facebook", "xbase:" + mXbaseAccessTokens.get(bearer(c.json().get("x_token"))));
            case "/api/user/v3/account/weblogin": {
                Map<String, Object> body = c.json();
                String type = String.valueOf(body.getOrDefault("login_type", "google"));
                return login(c, type, type + ":" + body.get("web_token"));
            }
            case "/api/user/v3/account/getuserinfo": {
                User u = userOf(c);
                return u == null ? fail(CODE_NOT_LOGIN, "not login") : ok(Json.obj("userinfo", userInfo(u)));
            }
            case "/api/user/v3/account/modifyuserinfo":
                return modifyUserInfo(c);
            case "/api/user/v3/account/logout": {
                if (c.token != null) {
                    User u = userOf(c);
                    if (u != null && c.token.auth.equals(u.token)) {
                        u.token = null;
                    }
                    c.token.userId = 0;
                }
                return ok(Json.obj());
            }
            case "/api/user/v3/amt/assetinfo": {
                User u = userOf(c);
                return u == null ? fail(CODE_NOT_LOGIN, "not login")
                        : ok(Json.obj("items", Collections.singletonList(Json.obj("currency", "INR", "amount", u.balance))));
            }
            case "/api/invite/v1/invite/summary": {
                User u = userOf(c);
                return u == null ? fail(CODE_NOT_LOGIN, "not login") : ok(Json.obj("sn", u.inviteCode, "user_id", u.id));
            }
            case "/api/user/v1/account/getthirdappid":
                return ok(Json.obj("app_id", Json.obj("facebook_app_id", setting("facebook_app_id")),
                        "reward_info", Json.obj("reward_tips", setting("reward_tips"))));
            case "/web-server/api/user/v1/showcash/gpconfig":
                return ok(Json.obj("show_cash", mSettings.get("show_cash"), "sub_flavor", setting("sub_flavor")));
            case "/api/user/v1/ip/detect":
                return ipDetect(c);
            case "/api/game_tab/v1/app/navs":
                return ok(Json.obj("navs", dataFile("navs.json")));
            case "/game-config/tp_config":
                return dataFile("tp_config.json");
            case "/api/game_tab/v1/app/game/types":
                return ok(dataFile("game_types.json"));
            case "/upgrade_archive":
                return upgradeArchive(c);
            case "/api/heartbeat/v1/report":
                return Json.obj("ret", 0, "data", Json.obj("next_delay", settingLong("heartbeat_delay", 300)));
            default:
                break;
        }
        if (p.equals(setting("update_check_path"))) {
            return updateCheck(c);
        }
        String gridsPrefix = "/api/game_tab/v1/app/pos/grids/";
        if (p.startsWith(gridsPrefix)) {
            Object grids = dataFile("grids.json");
            Object list = grids instanceof Map ? ((Map<?, ?>) grids).get(p.substring(gridsPrefix.length())) : null;
            return ok(Json.obj("grids", list == null ? Collections.emptyList() : list));
        }
        return null;
    }

    // ---------------------------------------------------------------- tokens and signatures

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private Token newToken(String device, long userId) {
        String auth = randomHex(4) + "-" + randomHex(2) + "-" + randomHex(2) + "-" + randomHex(2) + "-" + randomHex(6);
        long now = now();
        Token t = new Token(auth, randomHex(16), now, now + settingLong("token_ttl_seconds", 86400), device, userId);
        mTokens.put(auth, t);
        return t;
    }

    private static Map<String, Object> tokenData(Token t) {
        return Json.obj("auth", t.auth, "signature_key", t.key, "create_at", t.createAt,
                "expire_at", t.expireAt, "device", t.device, "user", String.valueOf(t.userId));
    }

    /** A new token; a session (User-Id with its login token as Session-Id) keeps its user. */
    private Object tokenCreate(Call c) {
        long userId = 0;
        Token session = mTokens.get(c.header("Session-Id"));
        if (session != null && !session.kicked && String.valueOf(session.userId).equals(c.header("User-Id"))) {
            userId = session.userId;
        }
        Token t = newToken(c.header("Device-Id"), userId);
        bindUserToken(userId, t);
        return ok(tokenData(t));
    }

    /** A kept token (even expired) is replaced by a new one of the same user and device. */
    private Object tokenRefresh(Call c) {
        Token old = mTokens.get(String.valueOf(c.json().get("authentication")));
        if (old == null || old.kicked) {
            return fail(old == null ? CODE_TOKEN_INVALID : CODE_TOKEN_KICKOUT, "cannot refresh");
        }
        mTokens.remove(old.auth);
        Token t = newToken(old.device.isEmpty() ? c.header("Device-Id") : old.device, old.userId);
        bindUserToken(t.userId, t);
        return ok(tokenData(t));
    }

    /** The user's token becomes t; a token of the user from another device is kicked out. */
    private void bindUserToken(long userId, Token t) {
        User u = mUsers.get(userId);
        if (u == null) {
            return;
        }
        Token previous = u.token == null ? null : mTokens.get(u.token);
        if (previous != null && previous != t && !previous.device.equals(t.device)) {
            previous.kicked = true;
        }
        u.token = t.auth;
    }

    /** Null when the call may go on (no token sent, or a valid one that signs the request). */
    private Map<String, Object> checkToken(Call c) {
        String auth = c.header("X-Auth-Token");
        if (auth.isEmpty() || NO_TOKEN.equals(auth)) {
            return null;
        }
        Token t = mTokens.get(auth);
        if (t == null) {
            return fail(CODE_TOKEN_INVALID, "auth token invalid");
        }
        if (t.kicked) {
            return fail(CODE_TOKEN_KICKOUT, "account logged in on another device");
        }
        if (now() >= t.expireAt) {
            return fail(CODE_TOKEN_EXPIRED, "auth token expired");
        }
        if (!signatureMatches(c, t.key)) {
            return fail(CODE_BAD_SIGN, "sign mismatch");
        }
        c.token = t;
        return null;
    }

    /**
     * The request's sign must be the md5 (hex) of its sorted name=value pairs (the query, or
     * body=raw body for POST/PUT, plus nonce and ts) followed by the token's key. An unsigned
     * request passes (token and login calls are sent unsigned before a token exists).
     */
    boolean signatureMatches(Call c, String key) {
        Map<String, String> q = c.query();
        String sign = q.get("sign");
        if (sign == null) {
            return true;
        }
        List<String[]> params = new ArrayList<>();
        if ("POST".equals(c.method) || "PUT".equals(c.method)) {
            params.add(new String[]{"body", c.bodyText()});
            params.add(new String[]{"nonce", q.getOrDefault("nonce", "")});
            params.add(new String[]{"ts", q.getOrDefault("ts", "")});
        } else {
            for (String[] p : queryPairs(c.rawQuery)) {
                if (!"sign".equals(p[0])) {
                    params.add(p);
                }
            }
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder base = new StringBuilder();
        for (String[] p : params) {
            base.append(p[0]).append('=').append(p[1]);
        }
        base.append(key);
        return md5Hex(base.toString().getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(sign);
    }

    static List<String[]> queryPairs(String rawQuery) {
        List<String[]> list = new ArrayList<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return list;
        }
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            list.add(new String[]{percentDecode(name), percentDecode(value)});
        }
        return list;
    }

    /** %XX decoding (UTF-8); '+' stays as it is. */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- users

    private User userOf(Call c) {
        return c.token == null ? null : mUsers.get(c.token.userId);
    }

    private static Map<String, Object> userInfo(User u) {
        return Json.obj("user_id", u.id, "nickname", u.nickname, "avatar", u.avatar,
                "user_type", u.type, "email", "", "phone_number", "");
    }

    /**
     * Finds or creates the user of key, gives the device a token bound to it (kicking out the
     * user's token of another device) and answers the token with the user info.
     */
    private Object login(Call c, String type, String key) {
        if (key.endsWith(":null") || key.endsWith(":")) {
            return fail(CODE_NOT_LOGIN, "no login credential");
        }
        User u = mUsersByKey.get(key);
        long reward = 0;
        if (u == null) {
            long id = mNextUserId++;
            reward = settingLong("new_user_reward", 0);
            u = new User(id, type, ("guest".equals(type) ? "Guest" : "Player") + id, reward,
                    Long.toString(id * 7919L, 36).toUpperCase());
            mUsers.put(id, u);
            mUsersByKey.put(key, u);
        }
        Token t = newToken(c.header("Device-Id"), u.id);
        bindUserToken(u.id, t);
        Map<String, Object> data = tokenData(t);
        data.put("userinfo", userInfo(u));
        data.put("reward_amount", reward);
        return ok(data);
    }

    @SuppressWarnings("unchecked")
    private Object modifyUserInfo(Call c) {
        User u = userOf(c);
        if (u == null) {
            return fail(CODE_NOT_LOGIN, "not login");
        }
        Object info = c.json().get("userinfo");
        if (info instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) info;
            Object nickname = m.get("nickname");
            if (nickname != null && !nickname.toString().isEmpty()) {
                for (User other : mUsers.values()) {
                    if (other != u && nickname.toString().equals(other.nickname)) {
                        return fail(CODE_NICKNAME_EXISTS, "nickname exists");
                    }
                }
                u.nickname = nickname.toString();
            }
            Object avatar = m.get("avatar");
            if (avatar != null && !avatar.toString().isEmpty()) {
                u.avatar = avatar.toString();
            }
        }
        return ok(Json.obj("userinfo", userInfo(u)));
    }

    private Object ipDetect(Call c) {
        String flavor = String.valueOf(c.json().get("flavor"));
        String address = c.header("Client-Ip").isEmpty()
                ? c.ex.getRemoteAddress().getAddress().getHostAddress() : c.header("Client-Ip");
        boolean forbidden = settingList("forbidden_flavors").contains(flavor)
                || settingList("forbidden_addresses").contains(address);
        return ok(Json.obj("is_forbidden", forbidden));
    }

    // ---------------------------------------------------------------- archives and update

    @SuppressWarnings("unchecked")
    private Object upgradeArchive(Call c) {
        Map<String, String> q = c.query();
        Map<String, Object> a = (Map<String, Object>) mArchives.get(q.get("archive"));
        if (a == null) {
            return Json.obj("ret", 404, "msg", "no such archive");
        }
        long expire = System.currentTimeMillis() + settingLong("archive_expire_seconds", 3600) * 1000;
        return Json.obj("ret", 0, "data", Json.obj("archive", q.get("archive"), "version", a.get("version"),
                "url", setting("cdn_url") + a.get("path"), "expireTime", expire));
    }

    /** code 0 with the offer when the caller's Version-Code is older, else 6111 (no update). */
    private Object updateCheck(Call c) {
        if (mUpdate == null) {
            return fail(CODE_NO_UPDATE, "no update");
        }
        long current;
        try {
            current = Long.parseLong(c.header("Version-Code"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        long target = Long.parseLong(String.valueOf(mUpdate.get("target_version")));
        return current < target ? ok(mUpdate) : fail(CODE_NO_UPDATE, "no update");
    }

    // ---------------------------------------------------------------- feedback upload

    private Object feedback(Call c) {
        Map<String, Object> parts = multipart(c);
        Object file = parts.remove("uploadfile");
        if (!(file instanceof byte[])) {
            return fail(400, "no uploadfile");
        }
        String id;
        synchronized (this) {
            id = randomHex(8);
            mFiles.put("/files/feedback/" + id, (byte[]) file);
        }
        parts.put("file_id", id);
        parts.put("size", ((byte[]) file).length);
        mUploads.add(parts);
        return ok(Json.obj("file_id", id, "download_url", setting("upload_url") + "/files/feedback/" + id));
    }

    /** multipart/form-data fields as text, file parts as bytes. */
    private static Map<String, Object> multipart(Call c) {
        Map<String, Object> parts = new LinkedHashMap<>();
        String type = c.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String all = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(m.group(1), headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return parts;
    }

    // ---------------------------------------------------------------- static art

    /** A small solid PNG whose colour comes from its name (tab icons, banners, share media). */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- Xbase sign-in

    private void xbase(Call c) throws IOException {
        Object answer;
        int status = 200;
        synchronized (this) {
            Map<String, Object> body = c.json();
            switch (c.path) {
                case "/v1/auth/provider/token": {
                    Object access = body.get("provider_access_token");
                    if (access == null || access.toString().isEmpty()) {
                        status = 400;
                        answer = Json.obj("error", "invalid_argument", "error_description", "no provider_access_token");
                        break;
                    }
                    String providerToken = "pt-" + randomHex(16);
                    mProviderTokens.put(providerToken, body.get("provider_id") + ":" + access);
                    answer = Json.obj("provider_token", providerToken, "expires_in", 600,
                            "provider_profile", Json.obj("provider_id", String.valueOf(body.get("provider_id"))));
                    break;
                }
                case "/v1/auth/signin/with/provider": {
                    String identity = mProviderTokens.remove(String.valueOf(body.get("provider_token")));
                    if (identity == null) {
                        status = 400;
                        answer = Json.obj("error", "invalid_grant", "error_description", "unknown provider_token");
                        break;
                    }
                    answer = credentials("xu-" + md5Hex(identity.getBytes(StandardCharsets.UTF_8)).substring(0, 12));
                    break;
                }
                case "/v1/auth/token": {
                    String user = mXbaseRefreshTokens.remove(String.valueOf(body.get("refresh_token")));
                    if (user == null || !"refresh_token".equals(body.get("grant_type"))) {
                        status = 400;
                        answer = Json.obj("error", "invalid_grant", "error_description", "unknown refresh_token");
                        break;
                    }
                    answer = credentials(user);
                    break;
                }
                default:
                    status = 404;
                    answer = Json.obj("error", "not_found", "error_description", c.path);
            }
        }
        sendJson(c.ex, status, answer);
    }

    private Map<String, Object> credentials(String userId) {
        String access = "xa-" + randomHex(16);
        String refresh = "xr-" + randomHex(16);
        mXbaseAccessTokens.put(access, userId);
        mXbaseRefreshTokens.put(refresh, userId);
        return Json.obj("token_type", "Bearer", "access_token", access, "refresh_token", refresh,
                "expires_in", settingLong("xbase_token_ttl_seconds", 7200), "user_id", userId);
    }

    private static String bearer(Object xToken) {
        String s = String.valueOf(xToken).trim();
        int space = s.indexOf(' ');
        return space < 0 ? s : s.substring(space + 1).trim();
    }
}
