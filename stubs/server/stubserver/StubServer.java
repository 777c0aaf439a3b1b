// Server replacement: the app's HTTP API (oauth, account, im/*, picture upload, config) on 127.0.0.1, state from stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    public final int httpPort;
    public final int imPort;
    public final int pushPort;
    /** The data file's tree; answers read it, requests change it. */
    public final JsonObject data;

    private final HttpServer http;
    final StubSocket im;
    final StubSocket push;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Set<String> codes = new HashSet<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, JsonObject> relations = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, Integer> lastRead = new HashMap<>();
    final Map<String, Integer> hiddenUpTo = new HashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    final Map<String, JsonObject> pushes = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<Map<String, String>> logouts = new ArrayList<>();
    private int nextMsgId = 1000;
    private int nextId = 1;

    /** Starts with stubs/server/data.json (or the file named by -Dstubserver.data). */
    public static StubServer start() throws IOException {
        return start(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    public static StubServer start(String dataPath) throws IOException {
        File f = new File(dataPath);
        if (!f.exists()) {
            // Run from another folder (e.g. target/test-classes): look next to the sources.
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
            for (; dir != null && !f.exists(); dir = dir.getParentFile()) {
                f = new File(dir, "stubs/server/data.json");
            }
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return new StubServer(JsonParser.parseString(text).getAsJsonObject());
    }

    StubServer(JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("role", "merchant");
            users.put(str(m, "user_id"), m);
        }
        for (JsonElement e : data.getAsJsonArray("buyers")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("role", "buyer");
            users.put(str(b, "user_id"), b);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            store(str(m, "from"), str(m, "to"), str(m, "msg"), null, "", now - m.get("minutes_ago").getAsLong() * 60000L);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        httpPort = http.getAddress().getPort();
        im = new StubSocket(this, false);
        push = new StubSocket(this, true);
        imPort = im.begin();
        pushPort = push.begin();
    }

    /** Base of the HTTP paths without /2.0/ (the app's IM base), e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    /** Value for the api/biz/im/account bases: http://127.0.0.1:PORT/2.0/ */
    public String apiUrl() {
        return baseUrl() + "2.0/";
    }

    /** Base of the IM web socket: http://127.0.0.1:IMPORT/ (the client appends ?app_access_token=…) */
    public String imSocketUrl() {
        return "http://127.0.0.1:" + imPort + "/";
    }

    /** Base of the push web socket: http://127.0.0.1:PUSHPORT/ */
    public String pushSocketUrl() {
        return "http://127.0.0.1:" + pushPort + "/";
    }

    public void stop() {
        http.stop(0);
        im.end();
        push.end();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith("2.0/")) {
                path = path.substring(4);
            }
            if (path.startsWith("pic/") || path.startsWith("img/")) {
                servePicture(ex, path);
                return;
            }
            if (path.startsWith("shop/") || path.startsWith("wap/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object[] answer;
            synchronized (this) {
                answer = answer(path, p, file);
            }
            send(ex, (Integer) answer[0], "application/json; charset=utf-8", answer[1].toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error_code\":500,\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] answer(String path, Map<String, String> p, byte[] file) {
        JsonObject o = new JsonObject();
        if (path.equals("oauth/authorize")) {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.add(code);
            o.addProperty("code", code);
            return ok(o);
        }
        if (path.equals("oauth/access_token")) {
            if (!codes.remove(p.get("code"))) {
                o.addProperty("error", "invalid_grant");
                return new Object[]{400, o};
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, "");
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7 * 24 * 3600);
            return ok(o);
        }
        String token = p.get("access_token");
        if (token == null || token.isEmpty()) {
            token = p.get("app_access_token");
        }
        if (token == null || token.isEmpty()) {
            return refuse(o, "access-token is empty");
        }
        if (path.equals("im/login")) {
            JsonObject u = null;
            for (JsonObject c : users.values()) {
                if (str(c, "username").equals(p.get("username")) && str(c, "password").equals(p.get("password"))) {
                    u = c;
                }
            }
            if (u == null) {
                o.addProperty("error_code", -1);
                o.addProperty("error", "invalid_username_password");
                return new Object[]{400, o};
            }
            String uid = str(u, "user_id");
            for (Map.Entry<String, String> t : tokens.entrySet()) {
                if (uid.equals(t.getValue()) && !t.getKey().equals(p.get("access_token"))) {
                    t.setValue("");
                    im.kickout(t.getKey(), uid);
                }
            }
            tokens.put(p.get("access_token"), uid);
            o.addProperty("error_code", 0);
            o.addProperty("error", "");
            JsonObject user = new JsonObject();
            user.addProperty("user_id", uid);
            user.addProperty("nickname", str(u, "nickname"));
            o.add("user", user);
            return ok(o);
        }
        String me = userOf(token);
        if (me == null) {
            return refuse(o, "access-token is invalid");
        }
        JsonObject self = users.get(me);
        o.addProperty("error_code", 0);
        o.addProperty("message", "");
        switch (path) {
            case "account/logout":
                tokens.put(token, "");
                logouts.add(p);
                return ok(o);
            case "account/upload_device_info":
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    d.addProperty(e.getKey(), e.getValue());
                }
                devices.put(me, d);
                return ok(o);
            case "server/huahua_conf": {
                JsonObject c = data.getAsJsonObject("config").deepCopy();
                for (String k : new String[]{"android_latest_version_url", "shop_wap_page_url"}) {
                    c.addProperty(k, abs(str(c, k)));
                }
                JsonObject w = new JsonObject();
                w.add("data", c);
                o.add("data", w);
                return ok(o);
            }
            case "im/open_recently":
                return ok(recent(me, num(p.get("offset")), num(p.get("limit"), 20)));
            case "im/unsubscribe": {
                String to = p.get("to");
                int last = lastMsgId(me, to);
                hiddenUpTo.put(me + "|" + to, last);
                lastRead.put(me + "|" + to, last);
                JsonObject s = new JsonObject();
                s.addProperty("successful", "1");
                o.add("data", s);
                return ok(o);
            }
            case "im/open_group":
                return ok(groups(me, num(p.get("next_id")), num(p.get("count"), 20)));
            case "im/open_recentlygroup":
            case "im/open_star_lists":
            case "im/detaillist":
            case "im/public_detaillist":
            case "im/blackers":
                return ok(members(me, path, p));
            case "im/querys": {
                String key = p.getOrDefault("search", "").toLowerCase();
                JsonArray a = new JsonArray();
                for (JsonObject b : peersOf(me)) {
                    JsonObject r = rel(me, str(b, "user_id"));
                    if (!key.isEmpty() && (str(b, "nickname").toLowerCase().contains(key) || str(r, "remark").toLowerCase().contains(key))) {
                        a.add(userItem(me, str(b, "user_id")));
                    }
                }
                o.add("data", a);
                return ok(o);
            }
            case "im/init": {
                String to = "";
                if (users.containsKey(p.get("shop_id")) && !me.equals(p.get("shop_id"))) {
                    to = p.get("shop_id");
                } else {
                    List<String> peers = conversations(me);
                    if (!peers.isEmpty()) {
                        to = peers.get(0);
                    } else if (!peersOf(me).isEmpty()) {
                        to = str(peersOf(me).get(0), "user_id");
                    }
                }
                o.addProperty("title", "");
                o.addProperty("message", to.isEmpty() ? "暂无可以联系的用户" : "");
                o.addProperty("successful", to.isEmpty() ? 0 : 1);
                o.addProperty("to", to);
                o.addProperty("is_service", 0);
                return ok(o);
            }
            case "im/publish":
                return ok(publish(me, p));
            case "im/history": {
                String to = p.get("to");
                if (to == null || to.equals(me) || !users.containsKey(to)) {
                    to = im.partnerOf(me);
                }
                int before = num(p.get("msg_id"));
                List<JsonObject> all = between(me, to, 0);
                List<JsonObject> older = new ArrayList<>();
                for (JsonObject m : all) {
                    if (before <= 0 || m.get("msg_id").getAsInt() < before) {
                        older.add(m);
                    }
                }
                int limit = num(p.get("limit"), 10);
                o.add("data", array(older.subList(Math.max(0, older.size() - limit), older.size())));
                return ok(o);
            }
            case "im/udr_get": {
                JsonArray replies = self.getAsJsonArray("quick_replies");
                JsonObject w = new JsonObject();
                w.add("datas", replies);
                o.add("data", w);
                return ok(o);
            }
            case "im/udr_add":
            case "im/udr_update":
            case "im/udr_delete":
                return ok(reply(self, path, p));
            case "im/user_infos": {
                JsonArray a = new JsonArray();
                for (String id : p.getOrDefault("user_ids", "").split(",")) {
                    if (users.containsKey(id.trim())) {
                        a.add(userItem(me, id.trim()));
                    }
                }
                o.add("data", a);
                return ok(o);
            }
            case "im/open_star":
                return (relChange(me, p.get("user_id"), "star", "add".equals(p.get("type")) ? 1 : 0, o));
            case "im/blacklist":
                return (relChange(me, p.get("to"), "in_black", "create".equals(p.get("type")) ? 1 : 0, o));
            case "im/open_remark_update": {
                JsonObject r = relOrNull(me, p.get("toid"));
                if (r == null) {
                    return fail(o, "用户不存在");
                }
                r.addProperty("remark", p.getOrDefault("remark", ""));
                return ok(o);
            }
            case "im/open_shoplabel_get":
                o.add("data", labels(self.getAsJsonArray("shop_labels")));
                return ok(o);
            case "im/open_ulabel_updateall": {
                JsonObject r = relOrNull(me, p.get("toid"));
                if (r == null) {
                    return fail(o, "用户不存在");
                }
                JsonArray list = new JsonArray();
                for (String l : p.getOrDefault("label", "").split(";")) {
                    if (l.trim().isEmpty()) {
                        continue;
                    }
                    if (l.trim().length() > 8) {
                        return fail(o, "标签最多8个字");
                    }
                    list.add(l.trim());
                }
                if (list.size() > 10) {
                    return fail(o, "最多支持10个标签");
                }
                r.add("labels", list);
                JsonArray shop = self.getAsJsonArray("shop_labels");
                for (JsonElement l : list) {
                    if (!shop.contains(l)) {
                        shop.add(l);
                    }
                }
                o.add("data", labels(list));
                return ok(o);
            }
            case "im/open_account_info":
            case "im/status": {
                if ("set".equals(p.get("type"))) {
                    int st = num(p.get("status"));
                    if (st != 1 && st != 2) {
                        return fail(o, "状态不正确");
                    }
                    self.addProperty("status", st);
                }
                o.addProperty("nickname", str(self, "nickname"));
                o.addProperty("avatar_b", abs(str(self, "avatar_b")));
                JsonObject s = new JsonObject();
                s.addProperty("status", self.has("status") ? self.get("status").getAsInt() : 1);
                o.add("status", s);
                return ok(o);
            }
            case "im/open_misc_settings": {
                JsonObject s = settings(self);
                String field = p.getOrDefault("field", "");
                if (!s.has(field)) {
                    return fail(o, "未知设置");
                }
                if ("set".equals(p.get("type"))) {
                    s.addProperty(field, num(p.get("value")));
                }
                JsonObject v = new JsonObject();
                v.add(field, s.get(field));
                o.add("data", v);
                return ok(o);
            }
            case "im/settings": {
                JsonObject s = settings(self);
                if ("set".equals(p.get("type"))) {
                    for (String k : new String[]{"service", "orders", "public"}) {
                        s.addProperty(k, num(p.get(k)));
                    }
                }
                JsonObject v = new JsonObject();
                for (String k : new String[]{"service", "orders", "public"}) {
                    v.add(k, s.get(k));
                }
                o.add("data", v);
                return ok(o);
            }
            case "im/pushdata": {
                JsonObject pd = pushes.get(p.get("pid"));
                JsonObject v = new JsonObject();
                if (pd != null) {
                    v.addProperty("url", abs(str(data, "pushdata_url").replace("{from}", str(pd, "from"))));
                    v.addProperty("type", str(pd, "type"));
                }
                o.add("data", v);
                return ok(o);
            }
            case "im/open_report": {
                if (!users.containsKey(p.get("reported")) || num(p.get("reason")) <= 0) {
                    return fail(o, "请选择您的举报类型");
                }
                JsonObject r = new JsonObject();
                for (String k : new String[]{"reported", "reason", "remark", "type"}) {
                    r.addProperty(k, p.getOrDefault(k, ""));
                }
                r.addProperty("from", me);
                reports.add(r);
                o.addProperty("message", "举报成功");
                return ok(o);
            }
            case "picture/upload": {
                if (file == null || file.length == 0) {
                    JsonObject e = new JsonObject();
                    e.addProperty("code", "0");
                    e.addProperty("message", "没有图片");
                    return ok(e);
                }
                String id = String.valueOf(5000 + nextId++);
                pictures.put(id, file);
                JsonObject e = picInfo(id);
                e.addProperty("code", "1");
                e.addProperty("r", p.getOrDefault("r", ""));
                return ok(e);
            }
            case "club/shoppingshow_chartlet": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("stamps")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("pic", abs(str(s, "pic")));
                    s.addProperty("thumbnail", abs(str(s, "thumbnail")));
                    a.add(s);
                }
                o.addProperty("r", p.getOrDefault("r", ""));
                o.add("data", a);
                return ok(o);
            }
            default:
                o.addProperty("error_code", 404);
                o.addProperty("message", "unknown path " + path);
                return new Object[]{404, o};
        }
    }

    private static Object[] ok(JsonObject o) {
        return new Object[]{200, o};
    }

    /** A request without a usable token: HTTP 401 with the error. */
    private static Object[] refuse(JsonObject o, String error) {
        o.addProperty("error_code", -1);
        o.addProperty("error", error);
        return new Object[]{401, o};
    }

    private static Object[] fail(JsonObject o, String message) {
        o.addProperty("error_code", 1);
        o.addProperty("message", message);
        return new Object[]{200, o};
    }

    // ---------------------------------------------------------------- users and relations

    /** The user that im/login bound to the token, or null (never issued, not yet bound, or taken back by logout or kick-out). */
    String userOf(String token) {
        String uid = tokens.get(token);
        return uid == null || uid.isEmpty() ? null : uid;
    }

    boolean isMerchant(String uid) {
        return users.containsKey(uid) && "merchant".equals(str(users.get(uid), "role"));
    }

    /** The users `me` may talk to: buyers for a merchant, merchants for a buyer. */
    List<JsonObject> peersOf(String me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (isMerchant(str(u, "user_id")) != isMerchant(me)) {
                l.add(u);
            }
        }
        return l;
    }

    /** What `owner` keeps about `peer` (star, blacklist, remark, labels, order), first taken from the buyer's entry. */
    JsonObject rel(String owner, String peer) {
        String key = owner + "|" + peer;
        JsonObject r = relations.get(key);
        if (r == null) {
            JsonObject u = users.get(peer);
            r = new JsonObject();
            boolean buyer = u != null && !isMerchant(peer) && isMerchant(owner);
            r.addProperty("star", buyer ? num(str(u, "star")) : 0);
            r.addProperty("in_black", buyer ? num(str(u, "in_black")) : 0);
            r.addProperty("remark", buyer ? str(u, "remark") : "");
            r.add("labels", buyer && u.has("labels") ? u.getAsJsonArray("labels").deepCopy() : new JsonArray());
            r.addProperty("order", buyer ? str(u, "order") : "");
            relations.put(key, r);
        }
        return r;
    }

    private JsonObject relOrNull(String owner, String peer) {
        return peer != null && users.containsKey(peer) && !peer.equals(owner) ? rel(owner, peer) : null;
    }

    private Object[] relChange(String me, String peer, String key, int value, JsonObject o) {
        JsonObject r = relOrNull(me, peer);
        if (r == null) {
            return fail(o, "用户不存在");
        }
        r.addProperty(key, value);
        if (key.equals("in_black") && value == 1) {
            lastRead.put(me + "|" + peer, lastMsgId(me, peer));
        }
        o.addProperty("message", "操作成功");
        return ok(o);
    }

    private static JsonObject settings(JsonObject self) {
        if (!self.has("settings")) {
            self.add("settings", new JsonObject());
        }
        JsonObject s = self.getAsJsonObject("settings");
        for (String k : new String[]{"no_disturb", "always_push", "service", "orders", "public"}) {
            if (!s.has(k)) {
                s.addProperty(k, k.equals("no_disturb") ? 0 : 1);
            }
        }
        return s;
    }

    /** One user as the lists show it (UserDetail, ImModelItem and ImListItem keys together). */
    JsonObject userItem(String me, String id) {
        JsonObject u = users.get(id);
        JsonObject r = rel(me, id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", id);
        o.addProperty("uid", id);
        o.addProperty("nickname", str(u, "nickname"));
        String avatar = abs(u.has("avatar") ? str(u, "avatar") : str(u, "avatar_b"));
        o.addProperty("avatar", avatar);
        o.addProperty("avatar_b", avatar);
        o.add("icons", new JsonArray());
        o.addProperty("utype", isMerchant(id) ? "shop" : u.has("utype") ? str(u, "utype") : "user");
        o.addProperty("status", im.isOnline(id) ? 1 : 0);
        o.add("star", r.get("star"));
        o.add("in_black", r.get("in_black"));
        o.addProperty("blacker", r.get("in_black").getAsInt() == 1 ? me : "");
        JsonObject remark = new JsonObject();
        remark.add("remark", r.get("remark"));
        o.add("remark", remark);
        o.add("labels", labels(r.getAsJsonArray("labels")));
        o.add("order", r.get("order"));
        o.addProperty("msg_num", unread(me, id));
        return o;
    }

    private static JsonArray labels(JsonArray names) {
        JsonArray a = new JsonArray();
        for (JsonElement n : names) {
            JsonObject l = new JsonObject();
            l.add("label", n);
            a.add(l);
        }
        return a;
    }

    // ---------------------------------------------------------------- lists

    /** Peers `me` has a visible conversation with, newest first. */
    List<String> conversations(String me) {
        List<String> peers = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            String peer = me.equals(str(m, "chatfrom")) ? str(m, "chatto") : me.equals(str(m, "chatto")) ? str(m, "chatfrom") : null;
            if (peer == null || peers.contains(peer)) {
                continue;
            }
            peers.add(peer);
        }
        List<String> visible = new ArrayList<>();
        for (String peer : peers) {
            Integer hidden = hiddenUpTo.get(me + "|" + peer);
            if (rel(me, peer).get("in_black").getAsInt() == 0 && (hidden == null || lastMsgId(me, peer) > hidden)) {
                visible.add(peer);
            }
        }
        return visible;
    }

    private JsonObject recent(String me, int offset, int limit) {
        List<String> peers = conversations(me);
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(peers.size(), offset + limit); i++) {
            list.add(contact(me, peers.get(i)));
        }
        int finished = offset + limit >= peers.size() ? 1 : 0;
        JsonObject twin = new JsonObject();
        twin.add("datas", list);
        twin.addProperty("is_last", finished);
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 0);
        o.add("data", twin);
        return o;
    }

    /** A recent-chat row (ImChatUser / talk-list Contact keys): the user, unread count and last message. */
    JsonObject contact(String me, String peer) {
        JsonObject c = userItem(me, peer);
        c.remove("order");
        c.remove("remark");
        c.remove("labels");
        List<JsonObject> all = between(me, peer, 0);
        JsonObject last = all.isEmpty() ? null : all.get(all.size() - 1);
        if (last != null) {
            JsonObject info = new JsonObject();
            boolean pic = str(last, "msg").isEmpty();
            info.addProperty("msg", pic ? "[图片]" : str(last, "msg"));
            info.add("timestamp", last.get("timestamp"));
            info.add("ctime", last.get("ctime"));
            info.add("type", last.get("type"));
            c.add("msg", info);
            c.add("last_msg", last);
            c.add("timestamp", last.get("timestamp"));
        }
        return c;
    }

    private JsonObject groups(String me, int nextId, int count) {
        JsonArray all = data.getAsJsonArray("groups");
        JsonArray datas = new JsonArray();
        for (int i = nextId; i < Math.min(all.size(), nextId + count); i++) {
            JsonObject g = all.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("name", str(g, "name"));
            item.addProperty("api", str(g, "api"));
            item.addProperty("total", groupMembers(me, str(g, "api")).size());
            datas.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("datas", datas);
        page.addProperty("next_id", nextId + datas.size() >= all.size() ? 0 : nextId + datas.size());
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 0);
        o.add("data", page);
        return o;
    }

    /** The members of a group, chosen by the group's relation (recent, star, all, public, black). */
    List<String> groupMembers(String me, String api) {
        String relation = "all";
        for (JsonElement e : data.getAsJsonArray("groups")) {
            if (str(e.getAsJsonObject(), "api").equals(api)) {
                relation = str(e.getAsJsonObject(), "relation");
            }
        }
        if (api.equals("im/blackers")) {
            relation = "black";
        }
        List<String> ids = new ArrayList<>();
        if (relation.equals("recent")) {
            for (String peer : conversations(me)) {
                if (!"public".equals(str(users.get(peer), "utype"))) {
                    ids.add(peer);
                }
            }
            return ids;
        }
        for (JsonObject u : peersOf(me)) {
            String id = str(u, "user_id");
            JsonObject r = rel(me, id);
            boolean black = r.get("in_black").getAsInt() == 1;
            boolean pub = "public".equals(str(u, "utype"));
            if (relation.equals("black") ? black
                    : relation.equals("star") ? r.get("star").getAsInt() == 1 && !black
                    : relation.equals("public") ? pub && !black
                    : !pub && !black) {
                ids.add(id);
            }
        }
        return ids;
    }

    private JsonObject members(String me, String api, Map<String, String> p) {
        List<String> ids = groupMembers(me, api);
        int offset = num(p.containsKey("offset") ? p.get("offset") : p.get("next_id"));
        int limit = num(p.containsKey("count") ? p.get("count") : p.get("limit"), 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + limit); i++) {
            list.add(userItem(me, ids.get(i)));
        }
        int next = Math.min(ids.size(), offset + limit);
        int finished = next >= ids.size() ? 1 : 0;
        JsonObject page = new JsonObject();
        page.add("datas", list);
        page.addProperty("is_last", finished);
        page.addProperty("next_id", finished == 1 ? 0 : next);
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 0);
        o.add("data", page);
        return o;
    }

    private JsonObject reply(JsonObject self, String path, Map<String, String> p) {
        JsonArray replies = self.getAsJsonArray("quick_replies");
        JsonObject o = new JsonObject();
        String id = p.getOrDefault("reply_id", "");
        String content = p.getOrDefault("content", "").trim();
        JsonObject found = null;
        for (JsonElement e : replies) {
            if (str(e.getAsJsonObject(), "reply_id").equals(id)) {
                found = e.getAsJsonObject();
            }
        }
        if (!path.equals("im/udr_delete") && content.isEmpty()) {
            o.addProperty("successful", 0);
            o.addProperty("message", "快捷回复不能为空");
        } else if (!path.equals("im/udr_add") && found == null) {
            o.addProperty("successful", 0);
            o.addProperty("message", "快捷回复不存在");
        } else {
            if (path.equals("im/udr_add")) {
                int max = 0;
                for (JsonElement e : replies) {
                    max = Math.max(max, num(str(e.getAsJsonObject(), "reply_id")));
                }
                found = new JsonObject();
                found.addProperty("reply_id", String.valueOf(max + 1));
                replies.add(found);
            }
            if (path.equals("im/udr_delete")) {
                replies.remove(found);
            } else {
                found.addProperty("content", content);
            }
            o.addProperty("successful", 1);
            o.addProperty("message", "");
            o.addProperty("reply_id", str(found, "reply_id"));
        }
        return o;
    }

    // ---------------------------------------------------------------- messages

    JsonObject store(String from, String to, String text, List<String> picIds, String requestId, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("requestId", requestId);
        m.addProperty("msg", text == null ? "" : text);
        m.addProperty("chatfrom", from);
        m.addProperty("chatto", to);
        m.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        m.addProperty("timestamp", time);
        m.addProperty("msg_id", ++nextMsgId);
        m.addProperty("type", picIds != null && !picIds.isEmpty() ? "img" : "text");
        JsonArray pics = new JsonArray();
        if (picIds != null) {
            for (String id : picIds) {
                pics.add(picInfo(id));
            }
        }
        m.add("picInfo", pics);
        messages.add(m);
        return m;
    }

    private JsonObject picInfo(String id) {
        JsonObject pi = new JsonObject();
        pi.addProperty("picid", id);
        pi.addProperty("pic_id", id);
        pi.addProperty("pic_url", baseUrl() + "pic/" + id + "_s.jpg");
        pi.addProperty("o_pic_url", baseUrl() + "pic/" + id + ".jpg");
        return pi;
    }

    private JsonObject publish(String me, Map<String, String> p) {
        JsonObject o = new JsonObject();
        String to = p.get("to");
        String text = p.getOrDefault("text", "");
        List<String> pics = new ArrayList<>();
        for (String id : p.getOrDefault("picids", "").split(",")) {
            if (pictures.containsKey(id.trim())) {
                pics.add(id.trim());
            }
        }
        o.addProperty("status", im.isOnline(to) ? 1 : 0);
        o.addProperty("status_des", im.isOnline(to) ? "对方在线" : "对方离线");
        if (to == null || !users.containsKey(to) || to.equals(me)) {
            o.addProperty("code", 100);
            o.addProperty("msg", "用户不存在");
            return o;
        }
        if (rel(to, me).get("in_black").getAsInt() == 1) {
            o.addProperty("code", 100);
            o.addProperty("msg", "对方已将你加入黑名单");
            return o;
        }
        if (text.isEmpty() && pics.isEmpty()) {
            o.addProperty("code", 100);
            o.addProperty("msg", "消息不能为空");
            return o;
        }
        JsonObject m = store(me, to, text, pics, p.getOrDefault("messageId", ""), System.currentTimeMillis());
        hiddenUpTo.remove(me + "|" + to);
        lastRead.put(me + "|" + to, m.get("msg_id").getAsInt());
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        JsonArray a = new JsonArray();
        a.add(m);
        o.add("data", a);
        im.deliver(m);
        if (!isMerchant(me) && isMerchant(to) && !me.equals(im.partnerOf(to))) {
            String pid = String.valueOf(nextId++);
            JsonObject pd = new JsonObject();
            pd.addProperty("type", "im");
            pd.addProperty("msgSound", 1);
            pd.addProperty("pid", pid);
            pd.addProperty("alert", str(users.get(me), "nickname") + ": " + (text.isEmpty() ? "[图片]" : text));
            JsonObject kept = pd.deepCopy();
            kept.addProperty("from", me);
            pushes.put(pid, kept);
            push.pushTo(to, pd);
        }
        return o;
    }

    /** Messages between a and b with msg_id above `after`, oldest first. */
    List<JsonObject> between(String a, String b, int after) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : messages) {
            String f = str(m, "chatfrom"), t = str(m, "chatto");
            if (((f.equals(a) && t.equals(b)) || (f.equals(b) && t.equals(a))) && m.get("msg_id").getAsInt() > after) {
                l.add(m);
            }
        }
        return l;
    }

    int lastMsgId(String a, String b) {
        List<JsonObject> l = between(a, b, 0);
        return l.isEmpty() ? 0 : l.get(l.size() - 1).get("msg_id").getAsInt();
    }

    /** Messages from peer to me that me has not read (read = seen in an open chat, deleted or sent after). */
    int unread(String me, String peer) {
        int n = 0;
        for (JsonObject m : between(me, peer, lastRead.getOrDefault(me + "|" + peer, 0))) {
            if (str(m, "chatfrom").equals(peer)) {
                n++;
            }
        }
        return n;
    }

    int totalUnread(String me) {
        int n = 0;
        for (String peer : conversations(me)) {
            n += unread(me, peer);
        }
        return n;
    }

    void markRead(String me, String peer) {
        lastRead.put(me + "|" + peer, lastMsgId(me, peer));
    }

    JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- pictures

    private void servePicture(HttpExchange ex, String path) throws IOException {
        String name = path.substring(4).replaceAll("\\.(jpg|png)$", "").replaceAll("_s$", "");
        byte[] bytes;
        String type = "image/jpeg";
        synchronized (this) {
            bytes = pictures.get(name);
        }
        if (bytes == null && path.startsWith("img/") && name.matches("[0-9a-fA-F]{6}")) {
            // Placeholder art named by its colour (avatars, stamps): one solid square.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(name, 16)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            type = "image/png";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A relative URL from the data file, made absolute against this server. */
    String abs(String url) {
        return url == null || url.isEmpty() || url.contains("://") ? url : baseUrl() + url;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String s) {
        return num(s, 0);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the pairs of a query or url-encoded form; the first non-empty value of a repeated name wins (im/login sends access_token twice, the first maybe empty). */
    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (p.getOrDefault(k, "").isEmpty()) {
                p.put(k, v);
            }
        }
    }

    /** Puts the text parts into p and returns the bytes of the (first) file part. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                if (file == null) {
                    file = content;
                }
            } else {
                p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
