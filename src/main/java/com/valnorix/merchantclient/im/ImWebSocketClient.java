/*
 * Keeps one messaging session in static state and exposes it through a lazily created singleton.
 * connect opens a websocket to socketUrl, or to debugSocketUrl when Logger.debug is set, with the
 * access token in the query. ImWebSocketConnectCallback then stores the socket and wires its
 * callbacks, text frames reach handler, and ImMessageHandler turns pushes into listener events
 * through dispatcher. changeUser tells the server which partner to talk to, while sendMessage and
 * loadHistory go over HTTP with the token that connect stored, so connect must run first for them
 * to send a non-empty token.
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
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.im.ImMessageResponse.ImMessageData;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ImWebSocketClient {

   /**
    * Set by ImWebSocketConnectCallback when the socket opens and cleared by clearSocket.
    * disconnect closes the socket but keeps the reference, so isConnected then depends on isOpen.
    */
   static WebSocket webSocket;
   private static ImWebSocketClient instance;
   
   static Gson gson = new Gson();
   static JsonParser jsonParser = new JsonParser();
   
   //多个监听器
   static ArrayList<ImMessageListener> listeners = new ArrayList<ImMessageListener>();
   //分发器
   static ImMessageListener dispatcher = new ImListenerDispatcher();
   //最后一条推送，取声音
   static ImMessageResponse lastPush;
   
   private static String sessionKey = "";
   /**
    * The partner last sent in changeUser; empty means none, and changeUser skips any uid equal to
    * it.
    */
   static String currentUserId = "";
   //目标用户（当前联系人）
   static String targetUserId = "";
   //token
   private static String accessToken = "";

   /**
    * Set by loadHistory and cleared only by resetHistoryLoading, so only one history request is
    * outstanding at a time.
    */
   static boolean historyLoading = false;
   /**
    * Copied from the last connect's isReconnect; changeUser uses it for the welcomed flag and to
    * decide whether to send lastReadMsgId.
    */
   private static boolean reconnecting = false;
   /**
    * The msgId of the last chat record ImMessageHandler converted; 0 until one arrives.
    */
   static int lastReadMsgId = 0;
   /**
    * While true, connect returns early. It is set just before the request and cleared by
    * connectPush, connectFailPush, a failed future, clearSocket or disconnect.
    */
   static boolean connecting = false;//正在连接中

   /** Socket base URLs (release and Logger.debug); point them elsewhere to use another host. */
   public static String socketUrl = "https://im-api.example/";
   public static String debugSocketUrl = "https://im-lab.example/";

   /** Lets the next loadHistory send its request. */
   static void resetHistoryLoading() {
       historyLoading = false;
   }

   /**
    * The socket closed by itself: forget it and the partner, so the next connect opens a new one
    * and changeUser is sent again.
    */
   static void clearSocket() {
       webSocket = null;
       connecting = false;
       currentUserId = "";
   }

   /**
    * A text message gives one ImMessage; one without text gives one per picture; any other is
    * dropped.
    */
   static List<ImMessage> toImMessages(List<ImMessageData.ChatMessage> list) {
       // Unlike the loops in ImMessageHandler, this conversion leaves lastReadMsgId unchanged, and
       // an empty picInfo list yields nothing. For example, [text "hi", no text with two pictures,
       // neither] gives three messages.
       List<ImMessage> result = new ArrayList<ImMessage>();
       for (ImMessageData.ChatMessage m : list) {
           if (!TextUtils.isEmpty(m.msg)) {
               ImMessage msg = toImMessage(m);
               msg.content = m.msg;
               result.add(msg);
           } else if (m.picInfo != null) {
               for (ImMessageData.ChatMessage.PicInfo pic : m.picInfo) {
                   ImMessage msg = toImMessage(m);
                   msg.picture = pic;
                   result.add(msg);
               }
           }
       }
       return result;
   }

   /**
    * Copies the fields every converted message shares; msgType takes the record's msgId, and the
    * caller fills in content or picture.
    */
   private static ImMessage toImMessage(ImMessageData.ChatMessage m) {
       ImMessage msg = new ImMessage();
       msg.localId = m.requestId;
       msg.msgType = m.msgId;
       msg.senderId = m.chatFrom;
       msg.peerId = m.chatTo;
       msg.timestamp = m.timestamp;
       msg.userType = m.type;
       return msg;
   }
   
   // 添加一个监听器
   public static void addListener(ImMessageListener listener) {
       // null and listeners already present (by equals) are ignored, so each listener is notified
       // once per event.
       if (listener != null && !listeners.contains(listener)) {
           listeners.add(listener);
       }
   }
   // 删除一个监听器
   public static void removeListener(ImMessageListener listener) {
       if (listener != null && listeners.contains(listener)) {
           listeners.remove(listener);
       }
   }
   
   private ImWebSocketClient () {
   }
   
   /**
    * The first call also builds handler, whose no-argument Handler constructor binds to the
    * calling thread's Looper, so that call must come from a thread that has one.
    */
   public static ImWebSocketClient getInstance() {
       Logger.log("WebSocketClient","getInstance");
       if (instance == null) {
           instance = new ImWebSocketClient ();
       }
       return instance;
   }
   /**
    * 不传参数的connect，默认用本地的账号和session
    */
   public final void connectDefault() {
       if(isConnected()){
           Logger.log("WebSocketClient","getInstance:connect has create,return");
           return;
       }
       // Uses the stored user id and token and passes currentUserId, so an empty value keeps
       // targetUserId. The call is marked as a reconnect, so no state 1 is posted and changeUser
       // later sends lastReadMsgId.
       connect(UserPrefs.getUserId(ValnorixApplication.getInstance()),currentUserId, UserPrefs.getAccessToken(ValnorixApplication.getInstance()), true);
   }
   
   public static String getCurrentUserId() {
       return currentUserId;
   }
   
   public static boolean isCurrentUser(String uid) {
       // False whenever the socket is closed, even if uid matches the partner last sent.
       return isConnected() && !TextUtils.isEmpty(uid) && uid.equals(currentUserId);
   }
   
   public static boolean isConnected() {
       return webSocket != null && webSocket.isOpen() ;
   }
  
   Handler handler = new ImMessageHandler( this);
   
   
   /**
    * userId is kept in sessionKey, and accessToken becomes the token used in the URL and in later
    * HTTP calls. Nothing happens without network. A non-empty currentId replaces targetUserId even
    * when the call then returns early.
    */
   public final void connect(String userId, String currentId, String accessToken, boolean isReconnect) {
       if (!NetworkUtil.isNetworkAvailable(ValnorixApplication.getInstance())) {
           Logger.log("WebSocketClient","network is unavailable");
           return;
       }
       // Set before the early returns below, so even a call that stops at connecting or
       // isConnected changes how the next changeUser is built.
       reconnecting = isReconnect;
       Message m = Message.obtain(handler, 101);
       m.arg1 = 1;
       Logger.log("WebSocketClient","reconnect:" + reconnecting);
       // Only a first connect posts state 1, right away, replacing any pending state message.
       if (!reconnecting){
           handler.removeMessages(101);
           handler.sendMessageDelayed(m, 0);
       }
       if (!TextUtils.isEmpty(currentId)) {
           targetUserId = currentId;
       }
       // A call made while a connection is underway only records its target; connectPush later
       // runs changeUser with it.
       if ( connecting) {
           Logger.log("WebSocketClient","connecting.....");
           return;
       }
       // An open socket only needs the partner switched; the token and user id from this call are
       // not stored.
       if (isConnected()) {
           changeUser(targetUserId); 
           return;
       }
       connecting = true;
       sessionKey = userId;
       ImWebSocketClient.accessToken = accessToken;
       Logger.log("WebSocketClient","start");
       AsyncHttpClient asyncHttpClient = AsyncHttpClient.getDefaultInstance();
       String baseUrl = socketUrl;
       if (Logger.debug) {
           baseUrl = debugSocketUrl;
       }
       
       // Example: token T and currentId 42 give socketUrl +
       // "?app_access_token=T&source=mobbiz&toid=42"; the token is appended as is.
       baseUrl += "?app_access_token=" + ImWebSocketClient.accessToken + "&source=mobbiz";
       if (!TextUtils.isEmpty(currentId)) {
           baseUrl += "&toid=" + currentId;
       }
       // 日志中隐藏token
       Logger.log("WebSocketClient",baseUrl.replace("app_access_token=" + ImWebSocketClient.accessToken, "app_access_token=***"));
       AsyncHttpGet asyncHttpGet = new AsyncHttpGet(baseUrl);
       Logger.log("WebSocketClient","timeout:" + asyncHttpGet.getTimeout());
       asyncHttpGet.setHeader("User-Agent", ValnorixApplication.getUserAgent());
       // ImWebSocketConnectCallback receives the socket or the error, and ImConnectFutureCallback
       // receives the future's result. On failure both post state 3, and each removes pending
       // state messages before posting its own.
       asyncHttpClient.websocket(asyncHttpGet, "websocket", new ImWebSocketConnectCallback(this)).setCallback(new ImConnectFutureCallback(this));
   }

   /**
    * isForce closes whenever a socket exists; otherwise it closes only once no listener is
    * registered. Both paths clear the closed callback before the disconnect event and close (the
    * server may close at once on the event), so SocketCloseCallback is not invoked.
    */
   public static void disconnect(boolean isForce) {
       if(isForce) {
           if (webSocket != null) {
               Logger.log("WebSocketClient","close_force");
               webSocket.setClosedCallback(null);
               webSocket.send("{\"event\":\"disconnect\",\"data\":{}}");
               Logger.log("WebSocketClient","{\"event\":\"disconnect\",\"data\":{}}");
               webSocket.close();
               connecting = false;
               // Clearing both user ids means the next connect and changeUser start with no
               // partner.
               currentUserId = "";
               targetUserId="";
           }
       }else{
           // Without force, the socket stays open while any listener is registered.
           if(ImWebSocketClient.listeners.isEmpty()) {
               if (webSocket != null) {
                   Logger.log("WebSocketClient","close_isEmpty");
                   Logger.log("WebSocketClient","{\"event\":\"disconnect\",\"data\":{}}");
                   webSocket.setClosedCallback(null);
                   webSocket.send("{\"event\":\"disconnect\",\"data\":{}}");
                   webSocket.close();
                   connecting = false;
                   currentUserId = "";
                   targetUserId="";
               }
           }
       }
   }
   public static void changeUser(String uid) {
       // Skips a uid equal to the current partner, and any empty uid. Otherwise currentUserId is
       // updated before the send, whether or not a socket exists.
       if(!TextUtils.isEmpty(currentUserId)&&!TextUtils.isEmpty(uid)&&uid.equals(currentUserId)){
           Logger.log("WebSocketClient","user"+uid+"has online,cancel changeuser");
           return;
       }
       if (TextUtils.isEmpty(uid)) {
           return;
       }
       currentUserId = uid;
       int lastReadId = 0;
       if (reconnecting) {
           lastReadId = lastReadMsgId;
       }
       // Example: reconnecting, uid 42 and lastReadMsgId 7 give
       // {"event":"changeUser","data":{"welcomed":"1","toid":42,"last_read_msg_id":7}}. toid is
       // written unquoted, so uid goes into the JSON as is. A first connect sends welcomed "0" and
       // last_read_msg_id 0.
       String data = "{\"event\":\"changeUser\",\"data\":{\"welcomed\":\"" + (reconnecting?1:0) + "\",\"toid\":" + uid + ",\"last_read_msg_id\":" + lastReadId + "}}";
       Logger.log("WebSocketClient","changeUser:" + data);
       if (webSocket != null) {
           webSocket.send(data);
       }
   }
   
   public static void cancelHang() {
       if (webSocket != null) {
           // The server answers with hangCancelPush, which ImMessageHandler only logs.
           webSocket.send("{\"event\":\"hangCancel\",\"data\":{}}");
       }
       Logger.log("WebSocketClient","resume");
   }
   
   /**
    * The recipient is currentUserId, or targetUserId if that is empty. The millisecond timestamp
    * is used as messageId and passed to SendResultCallback. A goods message sends only its
    * url, with no messageId. With both text and picture, messageId is added twice and userType
    * ends as "img". Listeners get status 1 before the request goes out.
    */
   public final void sendMessage(final ImMessage message) {
       
       List<NameValuePair> param = new ArrayList<NameValuePair>();
       String requestId = System.currentTimeMillis()+"";
       String to = currentUserId;
       if (TextUtils.isEmpty(to)) {
           to = targetUserId;
       }
       param.add(new BasicNameValuePair("to", to));
       param.add(new BasicNameValuePair("app_access_token", accessToken));
       if (message.goods != null) {
           ImMessageData.GoodsInfo info = message.goods;
           if (info != null) {
               param.add(new BasicNameValuePair("text", info.url));
               message.userType="text";
           }
       } else  {
           if (!TextUtils.isEmpty(message.content)) {
               param.add(new BasicNameValuePair("messageId", requestId));
               param.add(new BasicNameValuePair("text", message.content));
               message.userType="text";
           }
           if(message.picture!=null&&!TextUtils.isEmpty(message.picture.getPicId())){
               param.add(new BasicNameValuePair("messageId", requestId));
               param.add(new BasicNameValuePair("picids", message.picture.getPicId()));
               message.userType="img";
           }
       }
       if (dispatcher != null) {
           dispatcher.onMessageStatusChanged(1, message);
       }
       HttpUtil.request(param, "im/publish", "POST", new SendResultCallback(this, message, requestId));

   }
   

   public final void loadHistory(String lastid, String userId) {
       // Calls made while a request is outstanding are ignored until resetHistoryLoading runs.
       if (historyLoading) {
           return;
       }
       historyLoading = true;
       List<NameValuePair> param = new ArrayList<NameValuePair>();
       param.add(new BasicNameValuePair("msg_id", lastid));
       param.add(new BasicNameValuePair("limit", "10"));
       param.add(new BasicNameValuePair("to", userId));
       param.add(new BasicNameValuePair("app_access_token", accessToken));
       HttpUtil.request(param, "im/history", "POST", new HistoryCallback(this));
   }

   /**
    * 监听器接口
    */
   public interface ImMessageListener {
       void onMessageStatusChanged(int status, ImMessage info);

       /**
        * isHang is true for kickoutPush and false for connectFailPush. For sync and
        * received-message pushes it is the status's successful flag, and des then carries the
        * current user id instead of a description.
        */
       void onKicked(boolean isHang, String title, String des);

       void onSyncMessagesReceived(List<ImMessage> infoList);

       void onMessagesReceived(List<ImMessage> list);

       void onMessageReceived(ImMessage info);
       
       void onTalkListUpdated(List<ImMessageData.Contact> list);

       void onUnreadCountChanged(int count);

       void onHistoryLoaded(List<ImMessage> list, String error);

       /**
        * status is 0 after a failed socket open, or otherwise the server's userStatus value;
        * userId is the current partner.
        */
       void onConnectionStatusChanged(int status, String statusDes, String userId);

       void onGoodsMessageReceived(ImMessage imMessage);
       void onNewMessageNotified(ImMessageData.TransDataItem newmessage);
       
       void onReconnectStateChanged(int state);
      
   }
}
