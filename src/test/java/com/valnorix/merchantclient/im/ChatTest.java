/*
 * Runs ImActivity against the stub server after the merchant is logged in with the token
 * "merchant-token". open() launches the screen for a peer id, and await() polls while moving the
 * fake clock so Picasso and the app's posted delays can run. row() builds a row view straight from
 * the chat adapter, so tests read models and views without scrolling. Buyers act through the
 * harness's HTTP helpers, and frame() feeds raw socket JSON into the socket's own callback chain.
 * Several static helpers are shared with the fragment tests.
 */
package com.valnorix.merchantclient.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnorix.merchantclient.AppHarness;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.activity.GoodsImageActivity;
import com.valnorix.merchantclient.views.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.MediaStoreStub;

/** The chat screen against the server replacement: open, send, receive, history, emoji, rows, connection states. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.startServer();
        AppHarness.resetApp();
        AppHarness.loggedIn("merchant-token");
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    /** xiaomei uploads a picture and sends it. */
    public static void buyerSendsPicture() throws Exception {
        // xiaomei logs in first, so her token is accepted by the upload and the publish below.
        AppHarness.post("im/login", "access_token", "xiaomei-token", "username", "xiaomei", "password", "buyer123");
        // A 400×300 bitmap filled with one colour, encoded as PNG for the upload body.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff6fa8dc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The multipart body is built by hand with boundary XB: an access_token field, then the
        // PNG as attach[]. The closing --XB-- ends the body.
        b.write(("--XB\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\nxiaomei-token\r\n--XB\r\n"
                + "Content-Disposition: form-data; name=\"attach[]\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        b.write(png.toByteArray());
        b.write("\r\n--XB--\r\n".getBytes(StandardCharsets.UTF_8));
        String answer = AppHarness.send("picture/upload", "multipart/form-data; boundary=XB", b.toByteArray());
        // The picid is cut from the JSON answer with a regex, where (?s) lets .* cross newlines.
        // If no picid matches, replaceAll returns the whole answer unchanged.
        String id = answer.replaceAll("(?s).*\"picid\":\"(\\d+)\".*", "$1");
        // The picture goes to 10001, the id the merchant's own frames below are sent from, with
        // messageId 2.
        AppHarness.post("im/publish", "access_token", "xiaomei-token", "to", "10001", "picids", id, "messageId", "2");
    }

    static ImActivity open(String toId) {
        Intent intent = new Intent(AppHarness.context(), ImActivity.class);
        // A null toId leaves the extra out. That is the path where the screen has to find its peer
        // itself, as openWithoutPeerAsksInitAndRetries checks.
        if (toId != null) {
            intent.putExtra("toId", toId);
        }
        return AppHarness.launch(ImActivity.class, intent);
    }

    /** Waits for the condition, then lets the app's short delays (state changes, row updates) run. */
    public static void await(BooleanSupplier done) {
        // Each poll moves the fake clock 50 ms before checking, with ten seconds of real waiting
        // as the limit.
        assertTrue(AppHarness.waitFor(() -> {
            AppHarness.advance(50); // the clock moves on too: Picasso's dispatcher waits on it
            return done.getAsBoolean();
        }, 10000));
        AppHarness.advance(600);
    }

    static ImActivity openReady(String toId) {
        ImActivity a = open(toId);
        // The screen counts as ready only once history rows are in the adapter and the title is
        // set.
        await(() -> a.chatAdapter.getCount() > 0 && title(a).length() > 0);
        return a;
    }

    static String title(ImActivity a) {
        return text(a, R.id.title);
    }

    static String text(ImActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The index of the newest row. It is -1 when the adapter is empty.
     */
    static int last(ImActivity a) {
        return a.chatAdapter.getCount() - 1;
    }

    /** The row view the adapter makes for a position. */
    static View row(ImActivity a, int position) {
        // A null convertView forces a fresh inflate, so the view reflects the item's current
        // status.
        return a.chatAdapter.getView(position, null, a.chatList);
    }

    static boolean visible(ImActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openChatShowsPeerAndHistory() {
        ImActivity a = openReady("20001");
        assertEquals("小美", title(a));
        assertEquals("老板，这件还有M码吗？", a.chatAdapter.getItem(0).content);
        assertEquals(ChatAdapter.TYPE_LEFT, a.chatAdapter.getItemViewType(0));
        assertEquals("有的亲，今天下单明天发货", a.chatAdapter.getItem(1).content);
        assertEquals(ChatAdapter.TYPE_RIGHT, a.chatAdapter.getItemViewType(1));
        assertFalse(a.hasMoreHistory); // an opening history under 5 messages is all there is
        // loading_progress may be absent from the layout, so null counts as not shown.
        assertFalse(a.findViewById(R.id.loading_progress) != null && a.findViewById(R.id.loading_progress).isShown());
    }

    @Test
    public void openWithoutPeerAsksInitAndRetries() throws Exception {
        // With the server down and no toId, the screen's first request fails and the retry view
        // appears.
        AppHarness.stopServer();
        ImActivity a = open(null);
        AppHarness.waitFor(() -> a.findViewById(R.id.loading_retry).isShown(), 10000);
        assertTrue(a.findViewById(R.id.loading_retry).isShown());
        // the socket's failed connect is shown too before the tap
        AppHarness.waitFor(() -> !ImWebSocketClient.connecting, 10000);
        // settle and advance let the failed connect reach the screen before the server is back.
        AppHarness.settle(100);
        AppHarness.advance(400);
        AppHarness.restartServer();
        a.findViewById(R.id.loading_retry).performClick();
        await(() -> title(a).length() > 0);
        assertFalse(a.peerId.isEmpty());
        // The retried request chooses a peer, and the title shows that peer's cached nickname.
        assertEquals(UserCache.get(a.peerId).nickname, title(a));
    }

    @Test
    public void sendTextTurnsSent() {
        ImActivity a = openReady("20001");
        // The send button is hidden until there is text. With text it replaces the more button,
        // and after sending the more button returns.
        assertFalse(visible(a, R.id.im_send));
        a.messageInput.setText("明天发顺丰");
        assertTrue(visible(a, R.id.im_send));
        assertFalse(visible(a, R.id.im_more));
        a.findViewById(R.id.im_send).performClick();
        assertTrue(visible(a, R.id.im_more));
        ImMessage sent = a.chatAdapter.getItem(last(a));
        // Status 1 shows the sending mark, 2 hides the status mark and 3 shows the failed mark, as
        // the row checks in these tests confirm.
        assertEquals(1, sent.status);
        assertEquals(View.VISIBLE, row(a, last(a)).findViewById(R.id.imchat_sendstatusing).getVisibility());
        await(() -> sent.status == 2);
        assertEquals("明天发顺丰", a.chatAdapter.getItem(last(a)).content);
        assertEquals(View.GONE, row(a, last(a)).findViewById(R.id.imchat_sendstatus).getVisibility());
        // A sent message also clears the input.
        assertEquals("", a.messageInput.getText().toString());
    }

    @Test
    public void failedSendTurnsFailedAndTapResends() throws Exception {
        ImActivity a = openReady("20001");
        // Sending while the server is down must end in status 3.
        AppHarness.stopServer();
        a.messageInput.setText("在的");
        a.findViewById(R.id.im_send).performClick();
        ImMessage msg = a.chatAdapter.getItem(last(a));
        await(() -> msg.status == 3);
        View failed = row(a, last(a)).findViewById(R.id.imchat_sendstatus_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        AppHarness.restartServer();
        // Tapping the failed mark resends the same ImMessage. It stays the last row and is not
        // duplicated.
        failed.performClick();
        await(() -> msg.status == 2);
        assertEquals(msg, a.chatAdapter.getItem(last(a)));
        assertEquals("在的", a.chatAdapter.getItem(last(a)).content);
    }

    @Test
    public void sendRefusedByServerFailsWithItsMessage() {
        ImActivity a = open("99999");
        // This uses open() rather than openReady(). The wait is only for the socket's current user
        // to become 99999; the server then refuses the send and its message appears as the toast.
        await(() -> ImWebSocketClient.isCurrentUser("99999"));
        a.messageInput.setText("你好");
        a.findViewById(R.id.im_send).performClick();
        ImMessage msg = a.chatAdapter.getItem(last(a));
        await(() -> msg.status == 3);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicAccountChatOpensWithoutInputOrContactButton() {
        // utype "public" opens a public account. Its screen hides the contact button and the
        // toolbar panel.
        Intent intent = new Intent(AppHarness.context(), ImActivity.class).putExtra("toId", "30001").putExtra("utype", "public");
        ImActivity a = AppHarness.launch(ImActivity.class, intent);
        await(() -> a.chatAdapter.getCount() > 0);
        assertEquals("花花通知", title(a));
        assertEquals("您有一笔新订单待发货", a.chatAdapter.getItem(0).content);
        assertFalse(visible(a, R.id.recent));
        assertFalse(visible(a, R.id.im_toolbarpanel));
    }

    @Test
    public void receivedMessageShowsAtOnceAndOthersCountAsUnread() throws Exception {
        ImActivity a = openReady("20001");
        // A message from the open peer adds a row; one from another buyer only raises
        // im_msg_count. That count starts at (2) from the seeded 阿兰 and 花花通知 unreads, and 阿兰's new
        // message makes it (3).
        int rows = a.chatAdapter.getCount();
        AppHarness.buyerSays("xiaomei", "什么时候发货？");
        await(() -> a.chatAdapter.getCount() == rows + 1);
        assertEquals("什么时候发货？", a.chatAdapter.getItem(last(a)).content);
        assertEquals(ChatAdapter.TYPE_LEFT, a.chatAdapter.getItemViewType(last(a)));
        assertEquals("(2)", text(a, R.id.im_msg_count));
        AppHarness.buyerSays("alan", "包邮吗");
        await(() -> text(a, R.id.im_msg_count).equals("(3)"));
        assertEquals(rows + 1, a.chatAdapter.getCount());
    }

    @Test
    public void scrollingToTopLoadsOlderHistoryTenAtATime() throws Exception {
        // Trace: 3 seeded messages plus 22 make 25. The screen opens with 消息13 to 消息22 and the
        // history line (11 rows). One scroll adds 消息3 to 消息12 (21 rows), and the next adds 消息1,
        // 消息2 and the 3 seeded ones (26), ending hasMoreHistory.
        for (int i = 1; i <= 22; i++) {
            AppHarness.buyerSays("xiaomei", "消息" + i);
        }
        ImActivity a = openReady("20001");
        assertEquals(11, a.chatAdapter.getCount()); // the last 10 and the history line
        assertEquals("消息13", a.chatAdapter.getItem(0).content);
        // The activity's own scroll listener is read from AbsListView's private mOnScrollListener
        // field by reflection, so the real listener is driven.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(a.chatList);
        // Selecting row 0 and letting 200 ms pass puts the list at its top before the idle state
        // is reported.
        a.chatList.setSelection(0);
        AppHarness.advance(200);
        scroll.onScrollStateChanged(a.chatList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> a.chatAdapter.getCount() == 21);
        assertEquals("消息3", a.chatAdapter.getItem(0).content);
        assertTrue(a.hasMoreHistory);
        int kept = 10 + a.chatList.getHeaderViewsCount(); // the row that was on top before
        // After ten older rows are inserted, the former top row stays in view instead of the list
        // jumping to the first row.
        assertTrue(a.chatList.getFirstVisiblePosition() > 0 && a.chatList.getFirstVisiblePosition() <= kept);
        assertTrue(a.chatList.getLastVisiblePosition() >= kept);
        a.chatList.setSelection(0);
        AppHarness.advance(200);
        scroll.onScrollStateChanged(a.chatList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> a.chatAdapter.getCount() == 26);
        assertEquals("老板，这件还有M码吗？", a.chatAdapter.getItem(0).content);
        assertFalse(a.hasMoreHistory);
    }

    @Test
    public void failedHistoryLoadTellsAndCanBeRetried() throws Exception {
        // Seven new plus 3 seeded make 10, which fills the opening page (11 rows with the history
        // line). hasMoreHistory therefore starts true.
        for (int i = 1; i <= 7; i++) {
            AppHarness.buyerSays("xiaomei", "消息" + i);
        }
        ImActivity a = openReady("20001");
        // A new ChatScrollListener for the activity is driven directly here, instead of the one
        // read from the list.
        AbsListView.OnScrollListener scroll = new ChatScrollListener(a);
        a.chatList.setSelection(0);
        AppHarness.advance(200);
        AppHarness.stopServer();
        scroll.onScrollStateChanged(a.chatList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> "历史记录获取失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load leaves the rows as they were and keeps hasMoreHistory true, so scrolling
        // up can retry. It also clears the shared historyLoading flag.
        assertEquals(11, a.chatAdapter.getCount());
        assertTrue(a.hasMoreHistory);
        assertFalse(ImWebSocketClient.historyLoading);
    }

    @Test
    public void emojiPanelAddsNameAndMessagesShowImages() throws Exception {
        ImActivity a = openReady("20001");
        a.findViewById(R.id.im_emoji).performClick();
        AppHarness.settle(200);
        assertTrue(visible(a, R.id.fragment_container));
        BannerView banner = (BannerView) a.findViewById(R.id.im_emojichoose);
        assertEquals(2, banner.getAdapter().getCount()); // 20 emoji, 18 a page
        assertTrue(a.findViewById(R.id.im_emoji_indicator).isShown());
        AppHarness.screenshot(a, "chat-emoji");
        banner.setCurrentItem(1);
        AppHarness.advance(500);
        GridView grid = (GridView) banner.getChildAt(1);
        // Page 2 holds emoji indexes 18 and 19. Grid position 1 is index 19, so that emoji's key
        // name is typed into the input.
        grid.performItemClick(grid, 1, 1);
        assertEquals(IMTextView.largeEmojiKeys.get(19), a.messageInput.getText().toString());
        // the history's "好的，我下单了[爱心]" draws the emoji as an image
        TextView text = row(a, 2).findViewById(R.id.imchat_text);
        Spanned shown = (Spanned) text.getText();
        // Exactly one ImageSpan replaces the [爱心] key in that row's text.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void longPressCopiesText() {
        ImActivity a = openReady("20001");
        View row = row(a, 0);
        row.findViewById(R.id.imchat_text).performLongClick();
        // The popup is kept on the row's ChatViewHolder tag, which is how the test reaches it.
        PopupWindow popup = ((ChatViewHolder) row.getTag()).popupWindow;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.im_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("老板，这件还有M码吗？", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the text on the clipboard and closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void pictureRowOpensImageAndSaves() throws Exception {
        buyerSendsPicture();
        ImActivity a = openReady("20001");
        // Row 3 is the picture, because the three seeded messages take rows 0 to 2.
        ImMessage pic = a.chatAdapter.getItem(3);
        assertNotNull(pic.picture);
        View row = row(a, 3);
        row.findViewById(R.id.imchat_pic).performLongClick();
        ((ChatViewHolder) row.getTag()).popupWindow.getContentView().findViewById(R.id.im_save_pic).performClick();
        await(() -> a.getString(R.string.im_save_success).equals(ShadowToast.getTextOfLatestToast()));
        File full = File.createTempFile("full-storage", ""); // a gallery that cannot take the picture
        full.deleteOnExit();
        // Registering the temp file with MediaStoreStub makes the second save end in the failure
        // toast.
        MediaStoreStub.register(full);
        row.findViewById(R.id.imchat_pic).performLongClick();
        ((ChatViewHolder) row.getTag()).popupWindow.getContentView().findViewById(R.id.im_save_pic).performClick();
        await(() -> a.getString(R.string.im_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.imchat_pic).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsImageActivity.class.getName(), open.getComponent().getClassName());
        // A tap opens GoodsImageActivity with the picture's original URL.
        assertEquals(pic.picture.originalUrl, open.getStringExtra("image_url"));
        GoodsImageActivity image = AppHarness.launch(GoodsImageActivity.class, open);
        android.widget.ImageView view = image.findViewById(R.id.imageview_goods_imag);
        await(() -> view.getDrawable() != null);
        // The pinch starts with two pointers 100 px apart at y 240 (x 190 and 290). They move to x
        // 140 and 340, 200 px apart, so the x scale must double.
        float before = scale(view);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 190, 240));
        // The pointer index is shifted into the action's index bits, which marks pointer 1 as the
        // one going down or up.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 240, 290, 240));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 240, 340, 240));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 240, 340, 240));
        assertEquals(2 * before, scale(view), 0.01);
        assertFalse(image.isFinishing());
        // A tap on onclickView finishes the image screen.
        image.findViewById(R.id.onclickView).performClick();
        assertTrue(image.isFinishing());
        AppHarness.screenshot(a, "chat-rows"); // own, peer and picture rows
    }

    static float scale(android.widget.ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X is the image matrix's horizontal scale, so the pinch is checked along x only.
        return values[Matrix.MSCALE_X];
    }

    /** A touch event with one pointer per (x, y) pair. */
    static MotionEvent touch(int action, float... xy) {
        // The pointer count is half the float count: four floats make two pointers with ids 0 and
        // 1. An odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, and meta and button state are 0. Precision is 1 in x and y, and
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void goodsCardRoutesItsLink() throws Exception {
        ImActivity a = openReady("20001");
        // The goods message is built locally and passed straight to onGoodsMessageReceived, which
        // adds a TYPE_GOODS row.
        ImMessage goods = new ImMessage();
        goods.userType = "goods";
        goods.goods = new ImMessageResponse.ImMessageData.GoodsInfo();
        goods.goods.url = AppHarness.server.baseUrl() + "shop/goods/1";
        goods.goods.goodsTitle = "连衣裙";
        goods.goods.goodsPrice = "99.00";
        a.onGoodsMessageReceived(goods);
        assertEquals(ChatAdapter.TYPE_GOODS, a.chatAdapter.getItemViewType(last(a)));
        AppHarness.openRoutes();
        row(a, last(a)).findViewById(R.id.goods_buy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(com.valnorix.merchantclient.activity.WebActivity.class.getName(), next.getComponent().getClassName());
        // One extra of the started WebActivity intent, under whatever key, must carry the goods
        // URL.
        assertTrue(next.getExtras().keySet().stream().anyMatch(k -> goods.goods.url.equals(next.getExtras().get(k))));
    }

    @Test
    public void contactDetailButtonOpensContact() {
        ImActivity a = openReady("20001");
        // The contact button opens ContactDetailActivity for the current peer.
        a.findViewById(R.id.recent).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("toId"));
    }

    @Test
    public void networkLostShowsTipAndReturnReconnects() {
        ImActivity a = openReady("20001");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the screen see no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.settle(300);
        assertTrue(visible(a, R.id.im_network_tips));
        assertEquals(a.getString(R.string.im_network_tips), text(a, R.id.im_network_tips));
        assertFalse(ImWebSocketClient.isConnected());
        shadowOf(cm).setActiveNetworkInfo(up);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reconnection shows as the socket's current user being the peer again.
        await(() -> ImWebSocketClient.isCurrentUser("20001"));
        assertFalse(visible(a, R.id.im_network_tips));
    }

    @Test
    public void closedSocketShowsTipAndTapReconnects() throws Exception {
        ImActivity a = openReady("20001");
        AppHarness.stopServer();
        await(() -> !ImWebSocketClient.isConnected());
        assertTrue(visible(a, R.id.im_network_tips));
        assertEquals(a.getString(R.string.im_connect_close), text(a, R.id.im_network_tips));
        AppHarness.restartServer();
        // Tapping the closed-socket tip starts the reconnect; the clock is only moved by await.
        a.findViewById(R.id.im_network_tips).performClick();
        await(() -> ImWebSocketClient.isCurrentUser("20001"));
        assertFalse(visible(a, R.id.im_network_tips));
    }

    @Test
    public void kickedClosesScreen() throws Exception {
        ImActivity a = openReady("20001");
        // A second login as huahua with another token ends this session, and the chat screen must
        // finish.
        AppHarness.post("im/login", "access_token", "other-phone", "username", "huahua", "password", "shop123");
        await(a::isFinishing);
    }

    /** A frame arriving on the IM socket, handed on as the socket's string callback does. */
    static void frame(String json) {
        // A fresh pair of callbacks is built around the socket client singleton for each frame.
        new ImStringCallback(new ImWebSocketConnectCallback(ImWebSocketClient.getInstance())).onStringAvailable(json);
    }

    @Test
    public void pushesWithoutOptionalPartsKeepTheChat() {
        ImActivity a = openReady("20001");
        int rows = a.chatAdapter.getCount();
        // a connect answer without the user's info, and a sync of a message sent on another device without a status
        frame("{\"event\":\"connectPush\",\"data\":{\"code\":0,\"fromid\":\"10001\",\"toid\":\"20001\"}}");
        frame("{\"event\":\"sendSyncPush\",\"data\":{\"code\":0,\"data\":[{\"requestId\":\"9\",\"msg\":\"稍等\","
                + "\"chatfrom\":\"10001\",\"chatto\":\"20001\",\"timestamp\":1,\"msg_id\":2001,\"type\":\"text\"}]}}");
        // Only the synced message adds a row. The connect answer without user info must leave the
        // screen open.
        await(() -> a.chatAdapter.getCount() == rows + 1);
        assertEquals("稍等", a.chatAdapter.getItem(last(a)).content);
        assertFalse(a.isFinishing());
    }

    @Test
    public void noticeOfAnotherBuyersMessageSwitchesToTheirChatAlone() {
        ImActivity a = openReady("20001");
        // The push carries no messages for 小美 (empty data) and one transdata entry for 20002. The
        // screen switches to 20002's chat and shows only that chat's rows.
        frame("{\"event\":\"receiveMsgPush\",\"data\":{\"code\":0,\"fromid\":\"10001\",\"toid\":\"20001\",\"data\":[],"
                + "\"transdata\":[{\"msg\":\"阿兰: 请问包邮吗？\",\"toid\":\"20002\",\"timestamp\":1}]}}");
        await(() -> ImWebSocketClient.isCurrentUser("20002") && "阿兰".equals(title(a)));
        assertEquals(2, a.chatAdapter.getCount()); // 阿兰's one message and the history line, none of 小美's
        assertEquals("请问包邮吗？", a.chatAdapter.getItem(0).content);
    }
}
