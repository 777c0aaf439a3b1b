/*
 * Keeps one process-wide push WebSocket and relays what arrives on it to registered PushListeners.
 * connect builds the URL from the saved access token and opens the socket through AsyncHttpClient.
 * PushWebSocketCallback then stores the socket and attaches callbacks that post messages to the
 * instance's PushHandler, which parses them and calls PushListenerDispatcher. All state is static;
 * getInstance must run before connect, because connect posts to the instance's handler.
 */
package com.valnorix.merchantclient.im;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.valnorix.gson.Gson;
import com.valnorix.gson.JsonParser;
import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.util.Logger;

import java.util.ArrayList;

public final class PushClient {

    public interface PushListener {

        void onMessage(PushMessage.PushPayload data);

        void onConnectionChanged(boolean connected);

        void onStatus(int status);

    }

    /**
     * handler 消息类型：收到的推送内容
     */
    static final int PUSH_PAYLOAD = 100;

    /**
     * handler 消息类型：连接状态
     */
    static final int PUSH_STATUS = 101;

    /**
     * handler 消息类型：连接关闭
     */
    static final int PUSH_CONNECT_STATUS = 102;

    static Gson gson = new Gson();
    private static PushClient instance;
    private static JsonParser jsonParser = new JsonParser();
    private static String userId;
    private static String accessToken;
    private static boolean notifyStatus = false;
    /**
     * Handler() with no Looper binds to the thread that constructs the singleton, so that thread
     * needs a Looper, and every listener callback runs on it.
     */
    Handler handler = new PushHandler(this);
    /**
     * Push listeners
     */
    static ArrayList<PushListener> listeners = new ArrayList<PushListener>();
    /**
     * Push 监听转发器
     */
    static PushListener listener = new PushListenerDispatcher();
    /**
     * Set only when a handshake succeeds; disconnect closes it but keeps the reference, which is
     * why connect tests isOpen rather than null.
     */
    static WebSocket socket;

    /** Socket base URLs (release and Logger.isDebug); point them elsewhere to use another host. */
    public static String socketUrl = "https://pushapi.shop.example:3080/";
    public static String debugSocketUrl = "https://pushlab.shop.example/";

    /**
     * True from the start of a connect attempt until the handshake callback, the closed callback
     * or disconnect clears it; while it is true, connect posts only the connecting status and
     * returns.
     */
    static boolean connecting = false;

    private PushClient() {
    }

    /**
     * 注册推送消息监听器
     * @param l l
     */
    public static void addListener(PushListener l) {
        // Null and already registered listeners are ignored, so each listener gets each event
        // once.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * 取消注册推送消息监听器
     * @param l l
     */
    public static void removeListener(PushListener l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public static PushClient getInstance() {
        Logger.debug("PushClient", "getInstance");
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public static void connect() {
        Logger.debug("PushClient","connect");
        if(socket!=null&&socket.isOpen()){
            Logger.debug("PushClient","getInstance:connect has create,return");
        }
        String savedUserId = com.valnorix.merchantclient.UserPrefs.getUserId(ValnorixApplication.getInstance());
        String savedToken = com.valnorix.merchantclient.UserPrefs.getAccessToken(ValnorixApplication.getInstance());
        PushClient client = PushClient.instance;
        // Reset just before the check below, so the connecting status (arg1 1) is posted on every
        // call that passes the open-socket test, even one that then returns because an attempt is
        // in progress.
        notifyStatus = false;
        if (socket != null && socket.isOpen()) {
            Logger.debug("PushClient", " has create,return");
            return;
        }
        Message msg = Message.obtain(client.handler, PushClient.PUSH_STATUS);
        msg.arg1 = 1; // 正在连接
        if(!notifyStatus){
            client.handler.sendMessage(msg);
        }
        if(connecting){
            Logger.debug("PushClient", "connecting.....");
            return;
        }
        connecting = true;
        userId = savedUserId;
        accessToken = savedToken;
        Logger.debug("PushClient", "start");
        AsyncHttpClient asyncHttpClient = AsyncHttpClient.getDefaultInstance();
        // With token abc the release URL ends in ?app_access_token=abc&source=mobbiz, and the
        // regex below logs it as app_access_token=***&source=mobbiz.
        String url = socketUrl + "?app_access_token=" + accessToken + "&source=mobbiz";
        if (Logger.isDebug) {
            url = debugSocketUrl + "?app_access_token=" + accessToken + "&source=mobbiz";
        }
        // 日志中隐藏 access token
        Logger.debug("PushClient", url.replaceAll("app_access_token=[^&]*", "app_access_token=***"));
        if (!TextUtils.isEmpty("")) {
            url = url + "&toid=";
        }
        AsyncHttpGet asyncHttpGet = new AsyncHttpGet(url);
        Logger.debug("PushClient", "timeout:"+asyncHttpGet.getTimeout());
        asyncHttpGet.setHeader("User-Agent", ValnorixApplication.getUserAgent());
        // The connect callback receives the socket on success; the future callback reports only
        // failure, as status 3.
        asyncHttpClient.websocket(asyncHttpGet, "websocket", new PushWebSocketCallback(client)).setCallback(new PushConnectCallback(client));
    }

    /**
     * 断开推送客户端连接
     */
    public static void disconnect() {
        if (socket != null) {
            Logger.debug("PushClient", "close_force");
            // The disconnect event goes out before close so the server is told first; clearing
            // connecting lets the next connect start a fresh attempt.
            socket.send("{\"event\":\"disconnect\",\"data\":{}}");
            Logger.debug("PushClient", "{\"event\":\"disconnect\",\"data\":{}}");
            socket.close();
            connecting = false;
        }
    }

    /**
     * 推送客户端发送信息时调用
     * @param msg msg
     */
    public static void send(String msg) {
        if(socket != null) {
            socket.send(msg);
        }
        Logger.debug("PushClient", "send:" + msg);
    }
}
