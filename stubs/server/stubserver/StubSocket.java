// Server replacement: the IM web socket and the push web socket (Java-WebSocket) that StubServer starts on 127.0.0.1.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class StubSocket extends WebSocketServer {

    /** One open socket: its user, its token and (IM) the chat partner it shows, "0" on the main screen. */
    static final class Session {
        String uid;
        String token;
        String partner = "0";
    }

    private final StubServer server;
    private final boolean isPush;
    private final CountDownLatch started = new CountDownLatch(1);

    StubSocket(StubServer server, boolean isPush) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        this.isPush = isPush;
        setReuseAddr(true);
        setDaemon(true);
    }

    int begin() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return getPort();
    }

    void end() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = new HashMap<>();
        String res = handshake.getResourceDescriptor();
        if (res.contains("?")) {
            for (String pair : res.substring(res.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String token = q.getOrDefault("app_access_token", "");
        JsonObject d = new JsonObject();
        synchronized (server) {
            String uid = server.userOf(token);
            if (uid == null) {
                d.addProperty("code", 1);
                d.addProperty("title", "连接失败");
                d.addProperty("msg", "请重新登录");
                send(conn, "connectFailPush", d);
                return;
            }
            Session s = new Session();
            s.token = token;
            s.uid = uid;
            conn.setAttachment(s);
            JsonObject self = server.users.get(s.uid);
            d.addProperty("code", 0);
            d.addProperty("fromid", s.uid);
            d.addProperty("toid", q.getOrDefault("toid", "0"));
            JsonObject info = new JsonObject();
            info.addProperty("user_id", s.uid);
            info.addProperty("nickname", StubServer.str(self, "nickname"));
            info.addProperty("avatar_b", server.abs(self.has("avatar_b") ? StubServer.str(self, "avatar_b") : StubServer.str(self, "avatar")));
            JsonObject req = new JsonObject();
            req.add("data", info);
            d.add("req", req);
        }
        send(conn, "connectPush", d);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session s = conn.getAttachment();
        if (s == null) {
            return;
        }
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String event = StubServer.str(frame, "event");
        JsonObject in = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
        synchronized (server) {
            if (event.equals("changeUser") && !isPush) {
                changeUser(conn, s, in);
            } else if (event.equals("hangCancel")) {
                JsonObject d = new JsonObject();
                d.addProperty("code", 0);
                send(conn, event + "Push", d);
            } else if (event.equals("recived")) {
                JsonObject pd = server.pushes.get(StubServer.str(in, "pid"));
                if (pd != null) {
                    pd.addProperty("received", true);
                }
            } else if (event.equals("disconnect")) {
                conn.close();
            }
        }
    }

    /** The socket now shows the chat with `toid` ("0": the main screen): its history is read, the partner's info sent. */
    private void changeUser(WebSocket conn, Session s, JsonObject in) {
        String peer = StubServer.str(in, "toid");
        s.partner = peer.isEmpty() ? "0" : peer;
        JsonObject d = new JsonObject();
        d.addProperty("code", 0);
        d.addProperty("fromid", s.uid);
        d.addProperty("toid", s.partner);
        if (server.users.containsKey(peer) && !peer.equals(s.uid)) {
            JsonArray users = new JsonArray();
            for (String id : new String[]{peer, s.uid}) {
                JsonObject u = new JsonObject();
                JsonObject item = server.userItem(s.uid, id);
                u.addProperty("user_id", id);
                u.add("nickname", item.get("nickname"));
                u.add("avatar_b", item.get("avatar_b"));
                users.add(u);
            }
            d.add("userinfo", wrap(users));
            int lastRead = StubServer.num(StubServer.str(in, "last_read_msg_id"));
            List<JsonObject> all = server.between(s.uid, peer, 0);
            if ("1".equals(StubServer.str(in, "welcomed")) && lastRead > 0) {
                d.add("messageList", wrap(server.array(server.between(s.uid, peer, lastRead))));
            } else {
                d.add("history", wrap(server.array(all.subList(Math.max(0, all.size() - 10), all.size()))));
            }
            server.markRead(s.uid, peer);
            JsonObject status = new JsonObject();
            status.addProperty("status", isOnline(peer) ? 1 : 0);
            status.addProperty("status_des", isOnline(peer) ? "对方在线" : "对方离线");
            d.add("userStatus", wrap(status));
        }
        JsonObject unread = new JsonObject();
        unread.addProperty("msg_num", server.totalUnread(s.uid));
        d.add("unreadNum", wrap(unread));
        send(conn, "changeUserPush", d);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    // ---------------------------------------------------------------- used by StubServer (under its lock)

    private List<WebSocket> socketsOf(String uid) {
        List<WebSocket> l = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            Session s = c.getAttachment();
            if (s != null && s.uid.equals(uid) && c.isOpen()) {
                l.add(c);
            }
        }
        return l;
    }

    boolean isOnline(String uid) {
        return !socketsOf(uid).isEmpty();
    }

    /** The chat partner shown on one of uid's IM sockets, "0" if none is open on a chat. */
    String partnerOf(String uid) {
        for (WebSocket c : socketsOf(uid)) {
            String p = ((Session) c.getAttachment()).partner;
            if (!"0".equals(p)) {
                return p;
            }
        }
        return "0";
    }

    /** A new message reaches the receiver's IM sockets: the chat shows it if open on the sender, the talk list always updates. */
    void deliver(JsonObject m) {
        String from = StubServer.str(m, "chatfrom");
        String to = StubServer.str(m, "chatto");
        for (WebSocket c : socketsOf(to)) {
            Session s = c.getAttachment();
            if (from.equals(s.partner)) {
                server.markRead(to, from);
                JsonObject d = new JsonObject();
                d.addProperty("code", 0);
                d.addProperty("fromid", to);
                d.addProperty("toid", from);
                JsonArray a = new JsonArray();
                a.add(m);
                d.add("data", a);
                send(c, "receiveMsgPush", d);
            }
            JsonObject d = new JsonObject();
            d.addProperty("code", 0);
            d.addProperty("fromid", to);
            d.addProperty("toid", s.partner);
            d.addProperty("msgSound", server.isMerchant(from) ? 2 : 1);
            JsonObject req = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(server.contact(to, from));
            req.add("new", list);
            d.add("req", req);
            send(c, "talkListNewPush", d);
            JsonObject unread = new JsonObject();
            unread.addProperty("msg_num", server.totalUnread(to));
            JsonObject u = new JsonObject();
            u.addProperty("code", 0);
            u.add("unreadNum", wrap(unread));
            send(c, "unreadNumPush", u);
        }
    }

    /** The user logged in with another token: that token's IM sockets are told so. */
    void kickout(String oldToken, String uid) {
        for (WebSocket c : socketsOf(uid)) {
            Session s = c.getAttachment();
            if (s.token.equals(oldToken)) {
                JsonObject d = new JsonObject();
                d.addProperty("code", 0);
                d.addProperty("title", "下线通知");
                d.addProperty("msg", "你的账号已在另一台设备上登录");
                d.addProperty("fromid", uid);
                d.addProperty("toid", s.partner);
                send(c, "kickoutPush", d);
            }
        }
    }

    /** A pushPush to each of uid's push sockets. */
    void pushTo(String uid, JsonObject payload) {
        for (WebSocket c : socketsOf(uid)) {
            JsonObject d = new JsonObject();
            d.addProperty("code", 0);
            d.add("data", payload);
            send(c, "pushPush", d);
        }
    }

    private static JsonObject wrap(com.google.gson.JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("data", e);
        return o;
    }

    private static void send(WebSocket conn, String event, JsonObject data) {
        JsonObject f = new JsonObject();
        f.addProperty("event", event);
        f.add("data", data);
        if (conn.isOpen()) {
            conn.send(f.toString());
        }
    }
}
