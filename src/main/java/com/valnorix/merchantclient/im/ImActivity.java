/*
 * Chat screen for one peer at a time, driven by the shared ImWebSocketClient singleton. onCreate
 * builds the views, registers upload and connectivity receivers and adds the activity as the
 * client's listener. initChat then either keeps the current conversation, connects to the peer
 * named by the toId extra, or POSTs im/init when no peer is given. The client's callbacks update
 * ChatAdapter and scroll IMListView, whose delayed setSelection coalesces bursts. peerId, myId and
 * accessToken are shared by initChat, onResume and the callbacks, and onDestroy undoes what
 * onCreate registered.
 */
package com.valnorix.merchantclient.im;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.fragment.IMEmojiFragment;
import com.valnorix.merchantclient.fragment.QuickReplyFragment;
import com.valnorix.merchantclient.fragment.RecentChatFragment;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.util.ProtocolRouter;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.EditText;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, IMEmojiFragment.OnEmojiSelectedListener, ImWebSocketClient.ImMessageListener {
	EditText messageInput;
	IMListView chatList;
	ChatAdapter chatAdapter;
	private TextView titleView;
	TextView networkTipsView;
	private ImageView emojiButton;
	private ImageView quickReplyButton;
	View loadHistoryView;
	private View fragmentContainer;
	
	ImWebSocketClient chatManager = ImWebSocketClient.getInstance();
	Gson gson = new Gson();
	
	String myId = "";
	String peerId = "";
	String accessToken = "";
	
	/**
	 * While true, new intents and the contact button are ignored.
	 */
	private boolean locked = false;
	private boolean emojiPanelShown = false;
	private boolean quickPanelShown = false;
	/**
	 * Reset to true whenever the conversation is cleared, and set to false once a history page
	 * comes back empty or short.
	 */
	boolean hasMoreHistory = true;
	
	/**
	 * Becomes true after a reconnect reports status 2, and is passed as connect's last argument on
	 * each resume.
	 */
	private boolean connected = false;
	
	private IMEmojiFragment emojiFragment = new IMEmojiFragment();
	private QuickReplyFragment quickReplyFragment = new QuickReplyFragment();
	
	private BroadcastReceiver uploadReceiver = new CallerResponseReceiver(this);
	
    boolean networkAvailable = true;
	
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	/**
	 * Overload of Activity.setTitle(CharSequence), not an override, so only String arguments reach
	 * this title view.
	 */
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_layout);
		
		// Public accounts get no contact button and no toolbar panel.
		if("public".equals(getIntent().getStringExtra("utype"))){
			findViewById(R.id.recent).setVisibility(View.GONE);
			findViewById(R.id.im_toolbarpanel).setVisibility(View.GONE);
		}else{
			findViewById(R.id.im_toolbarpanel).setVisibility(View.VISIBLE);
		}
		
		fragmentContainer = findViewById(R.id.fragment_container);
		emojiFragment.setListener(this);
		networkTipsView = (TextView) findViewById(R.id.im_network_tips);

		titleView = (TextView) findViewById(R.id.title);

		chatList = (IMListView) findViewById(R.id.im_chatlist);
		View head = View.inflate(this, R.layout.im_chatitem_loadhistory_layout, null);
        loadHistoryView = head.findViewById(R.id.loadhistory);
        loadHistoryView.setVisibility(View.GONE);
        // The header must be added before setAdapter on older platforms. It sits at list position
        // 0, which is why the scroll targets below account for the header.
        chatList.addHeaderView(head);
        
        messageInput = (EditText) findViewById(R.id.im_msg);
        messageInput.addTextChangedListener(new InputTextWatcher(this));
        quickReplyButton = (ImageView) findViewById(R.id.im_quickreply);
        emojiButton = (ImageView) findViewById(R.id.im_emoji);

		chatAdapter = new ChatAdapter(this);
		chatList.setAdapter(chatAdapter);
		chatList.setOnScrollListener(new ChatScrollListener(this));
		
		findViewById(R.id.im_chatlist).setOnTouchListener(this);
		findViewById(R.id.im_msg).setOnTouchListener(this);
		quickReplyFragment.setListener(new QuickReplyListener(this));
		
		registerReceiver(uploadReceiver, new IntentFilter("com.valnorix.merchantclient.action.upload.success"));
		IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, networkFilter);

        // The listener is added before initChat so any callbacks the connect call triggers can
        // reach this activity.
        chatManager.addListener(this);
        initChat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connects on every resume, including the first one right after onCreate's initChat.
		if (connected) {
			chatManager.connect(myId, peerId, accessToken, true);
		} else {
			chatManager.connect(myId, peerId, accessToken, false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns initChat only when the screen is not locked; otherwise the old
		// intent stays.
		if (!locked) {
			setIntent(intent);
			initChat();
		}
	}

	final void initChat() {
		String toId = getIntent().getStringExtra("toId");
		RecentChatFragment.markDirtyIfMissing(toId);
		
		if (chatManager.isCurrentUser(toId)) {
		    // 新消息提醒跳转到当前聊天，取消hang
		    chatManager.cancelHang();
		} else {
		    // A different or missing peer starts from an empty list with history loading
		    // re-enabled, and the token and user id are reread from preferences.
		    hasMoreHistory = true;
		    chatAdapter.clearMessages();
		    
			accessToken = UserPrefs.getAccessToken(this);
			myId = UserPrefs.getUserId(this);
		    if (!TextUtils.isEmpty(toId)) {
		        peerId = toId;
		        chatAdapter.setPeerId(peerId);
		        chatManager.connect(myId, peerId, accessToken, false);
		    } else {
		        // 没有在连接中的好友，直接请求init
		        if (!TextUtils.isEmpty(chatManager.getCurrentUserId())) {
		            chatManager.disconnect(true);
		        }
		        // Without toId, any active connection is dropped first. im/init is then requested
		        // with the shop, service type, tid and order id extras.
		        String shopId = getIntent().getStringExtra("shop_id");
		        String type = getIntent().getStringExtra("service_type");
		        String tid = getIntent().getStringExtra("tid");
		        String orderId = getIntent().getStringExtra("order_id");
		        requestInit(type, shopId, tid, orderId);
		    }
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered to pair with their registration in onCreate, and the client
		// listener is removed before the disconnect.
		unregisterReceiver(uploadReceiver);
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
		chatManager.removeListener(this);
		chatManager.disconnect(false);
	}

	@Override
	public final void onEmojiSelected(String text) {
		messageInput.append(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			return;
		case R.id.recent:
			if (!locked) {
			    KeyboardUtil.hideKeyboard(this, v);
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("toId", peerId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			return;
		case R.id.im_quickreply: {// 点击快捷回复
            // Opening quick reply clears the emoji state. The fragment is swapped in and pushed on
            // the back stack on every tap, even the tap that closes the panel.
            emojiPanelShown = false;
            emojiButton.setImageResource(R.drawable.im_chat_emoji);
            
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.fragment_container, quickReplyFragment);
            trans.addToBackStack(null);
            trans.commit();
            // Closing hides the container and brings back the keyboard. Opening does the reverse
            // and shows the keyboard icon on this button.
            if (quickPanelShown) {
                quickPanelShown = false;
                quickReplyButton.setImageResource(R.drawable.im_fastreply);
                fragmentContainer.setVisibility(View.GONE);

                KeyboardUtil.showKeyboard(this, messageInput);
            } else {
                quickPanelShown = true;
                KeyboardUtil.hideKeyboard(this, messageInput);
                fragmentContainer.setVisibility(View.VISIBLE);
                
                quickReplyButton.setImageResource(R.drawable.im_chat_keyboard);
                emojiButton.setImageResource(R.drawable.im_chat_emoji);
            }
			return;
		}
		case R.id.im_emoji:// 点击表情按钮
			// Mirror of the quick reply case, with the roles of the two panels exchanged.
			quickPanelShown = false;
			quickReplyButton.setImageResource(R.drawable.im_fastreply);
			
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, emojiFragment);
			trans.addToBackStack(null);
			trans.commit();
            if (emojiPanelShown) {
			    emojiPanelShown = false;
			    emojiButton.setImageResource(R.drawable.im_chat_emoji);
			    fragmentContainer.setVisibility(View.GONE);

	            KeyboardUtil.showKeyboard(this, messageInput);
            } else {
                emojiPanelShown = true;
                KeyboardUtil.hideKeyboard(this, messageInput);
                fragmentContainer.setVisibility(View.VISIBLE);
                
                emojiButton.setImageResource(R.drawable.im_chat_keyboard);
                quickReplyButton.setImageResource(R.drawable.im_fastreply);
            }
			return;
		case R.id.im_more:
		    // 图片上传
		    ProtocolRouter.route("mlshuahua://upload.valnorix", this);
			return;
		case R.id.im_send:// 点击发送按钮
			String msg = messageInput.getText().toString();
			// Only a zero-length input is ignored; whitespace-only text is sent. The message is
			// shown with status 1 and scrolled to before sendMessage runs, and the input is
			// cleared last.
			if (!TextUtils.isEmpty(msg)) {
				ImMessage imMsg = new ImMessage();
				imMsg.status = 1;
				imMsg.content = msg;
				imMsg.senderId = UserPrefs.getUserId(this);
				imMsg.picture = null;
				chatAdapter.addMessage(imMsg);
				// The header occupies list position 0, so adapter count N is the list position of
				// the last adapter row. IMListView applies the selection 100 ms later.
				chatList.setSelection(chatAdapter.getCount());
				chatManager.sendMessage(imMsg);
				messageInput.setText("");
			}
			return;
		case R.id.im_chat_more_pic:
            // 相册
		    ProtocolRouter.route("mlshuahua://upload.valnorix?action=opengallery", this);
            break;
		case R.id.im_chat_more_camera:
            // 拍照
		    ProtocolRouter.route("mlshuahua://upload.valnorix?action=takephoto", this);
            break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list or the input closes both panels; only list touches also hide the
        // keyboard.
        fragmentContainer.setVisibility(View.GONE);
		emojiPanelShown = false;
		quickPanelShown = false;
        emojiButton.setImageResource(R.drawable.im_chat_emoji);
        quickReplyButton.setImageResource(R.drawable.im_fastreply);
		if (v.getId() == R.id.im_chatlist) {
		    KeyboardUtil.hideKeyboard(this, v);
		}
		// Handing the event to the view's own onTouchEvent keeps scrolling and cursor placement
		// working.
		return v.onTouchEvent(event);
	}

	final void requestInit(final String type, String shopId, String tid, String orderId) {
		// The loading view shows while im/init runs. Its retry button re-sends the same four
		// values with a freshly read access token.
		final LoadingController loadingController = (LoadingController) findViewById(R.id.loadingview);
		loadingController.showLoading();
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("type", type));
		nvp.add(new BasicNameValuePair("shop_id", shopId));
		nvp.add(new BasicNameValuePair("tid", tid));
		nvp.add(new BasicNameValuePair("app_access_token", UserPrefs.getAccessToken(this)));
		nvp.add(new BasicNameValuePair("order_id", orderId));
		
		loadingController.setRetryListener(new InitRetryCallback(this, type, shopId, tid,
				orderId));

		HttpUtil.request(nvp, "im/init", "POST",
				new InitResponseCallback(this, loadingController));
	}

	@Override
	public final void onConnectionStatusChanged(int status, String message,
			String userId) {
		String title = "";
		// The title falls back to empty when the user is not cached, and the status line is hidden
		// when the message is empty.
		if (UserCache.get(userId) != null) {
			title = UserCache.get(userId).nickname;
		}
		titleView.setText(title);
		TextView statusView = (TextView) findViewById(R.id.im_status);
		statusView.setText(message);
		if (TextUtils.isEmpty(message)) {
			statusView.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onMessageReceived(ImMessage message) {
		chatAdapter.addMessage(message);
		chatList.setSelection(chatAdapter.getCount());
	}

	@Override
	public final void onMessagesReceived(List<ImMessage> msgs) {
		// A null or empty batch changes nothing. Only the batch's last message updates the recent
		// chat entry, with a fixed placeholder for pictures. Messages whose user type is system
		// never update it.
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		chatAdapter.appendMessages(msgs);
		chatList.setSelection(chatAdapter.getCount());
		
		// 更新聊天列表
		ImMessage lastMsg = msgs.get(msgs.size() - 1);
		if (lastMsg != null) {
			String content = lastMsg.content;
			if (lastMsg.picture != null) {
				content = "[图片]";
			}
			if (!"system".equals(lastMsg.userType)) {
			    RecentChatFragment.updateLastMessage(lastMsg.senderId, content, lastMsg.timestamp);
			}
		}
	}

	@Override
	public final void onHistoryLoaded(List<ImMessage> msgs, String err) {
		if (!TextUtils.isEmpty(err)) {
			ToastHelper.showToast(this, err, Toast.LENGTH_SHORT).show();
		} else if (msgs == null || msgs.isEmpty()) {
			loadHistoryView.setVisibility(View.GONE);
			hasMoreHistory = false;
		} else {
		    // 保存当前位置下一条的偏移量, 在添加新元素的时候把该条元素位置恢复原位
		    int position = chatList.getFirstVisiblePosition();
		    // When the header is at the top, the old first message at list position 1 moves to k
		    // plus the header count after k items are prepended. With 10 loaded and one header
		    // that gives 11, and pos keeps its old top offset.
		    int selection = msgs.size() + chatList.getHeaderViewsCount();
		    int pos = 0;
		    if (position == 0) {
		        // 如果当前是最顶部一条
		        if (chatList.getChildCount() > 1) {
		            pos = chatList.getChildAt(1).getTop();
		        }
		    } else {
		        // Otherwise pos is the top of the first visible child.
		        if (chatList.getChildCount() > 0) {
		            pos = chatList.getChildAt(0).getTop();
		        }
		    }
			chatAdapter.prependMessages(msgs);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelectionFromTop(selection, pos);
			// A short page of history means there is nothing more to load
			if (msgs.size() < 5 && "".equals(err)) {
				// Reached only when err is empty rather than null and fewer than 5 items arrived.
				// The next branch uses 10 for a null err, so 7 items end history only when err is
				// null.
				hasMoreHistory = false;
				loadHistoryView.setVisibility(View.GONE);
			} else if (msgs.size() < 10 && err == null) {
				hasMoreHistory = false;
				loadHistoryView.setVisibility(View.GONE);
			} else {
				// INVISIBLE hides the header but keeps its space.
				loadHistoryView.setVisibility(View.INVISIBLE);
			}
		}
	} 

	@Override
	public final void onKicked(boolean reload, String title, String msg) {
	    // The reload flag, title and text are ignored; the client is disconnected before the
	    // screen closes.
	    chatManager.disconnect(true);
		finish();
	}

	@Override
	public final void onTalkListUpdated(List<ImMessageResponse.ImMessageData.Contact> newItems) {
		// do nothing
	}

	@Override
	public final void onReconnectStateChanged(int status) {
		LoadingController loadingController = (LoadingController) findViewById(R.id.loadingview);
		// Until im/init has named the peer, retry stays with requestInit: a reconnect without a peer opens no chat
		if (!TextUtils.isEmpty(peerId)) {
			loadingController.setRetryListener(new ReloadListener(this));
		}

		// Status 1 shows loading. Status 2 marks the chat connected, clears the peer's unread
		// count and hides both indicators. Status 3 offers retry, and 4 shows a tappable
		// closed-connection tip. Other values only update the retry listener.
		switch (status) {
		case 1:
			loadingController.showLoading();
			break;
		case 2:
			connected = true;
			RecentChatFragment.removeChatUnread(peerId);
			networkTipsView.setVisibility(View.GONE);
			loadingController.hideLoading();
			break;
		case 3:
			loadingController.showRetry();
			break;
		case 4:
			networkTipsView.setText(R.string.im_connect_close);
			networkTipsView.setVisibility(View.VISIBLE);
			networkTipsView.setOnClickListener(new ReconnectClickListener(this));
			break;
		}
	}

	@Override
	public final void onMessageStatusChanged(int status, ImMessage message) {
		message.status = status;
		// Status 1 updates the message in place and scrolls. Any other status hands it to
		// AppendMessageRunnable on the list after 500 ms.
		if (status == 1) {
			chatAdapter.updateMessage(message);
			chatList.setSelection(chatAdapter.getCount());
		} else {
			chatList.postDelayed(new AppendMessageRunnable(this, message), 500);
		}
	}

	@Override
	public final void onGoodsMessageReceived(ImMessage goodsMsg) {
		chatAdapter.addMessage(goodsMsg);
		chatList.setSelection(chatAdapter.getCount());
	}

	@Override
	public final void onUnreadCountChanged(int count) {
		TextView txtMsgCount = (TextView) findViewById(R.id.im_msg_count);
		String countStr = String.valueOf(count);
		// For example, 150 shows (99+). A count of zero or below hides the label, though its text
		// is still set.
		if (count > 99) {
			countStr = "99+";
		}
		if(count > 0){
			txtMsgCount.setVisibility(View.VISIBLE);
		}else{
			txtMsgCount.setVisibility(View.INVISIBLE);
		}
		txtMsgCount.setText("("+countStr+")");
	}

	@Override
	public final void onNewMessageNotified(ImMessageResponse.ImMessageData.TransDataItem senderInfo) {
		// A null sender or an empty toId is ignored. The same peer keeps its messages but is still
		// reconnected.
		if (senderInfo != null && !TextUtils.isEmpty(senderInfo.toId)) {
			if (!senderInfo.toId.equals(peerId)) {
				// Another peer's chat starts empty, as in initChat
				hasMoreHistory = true;
				chatAdapter.clearMessages();
			}
			peerId = senderInfo.toId;
			chatManager.connect(myId, peerId, accessToken, false);
		}
	}

	@Override
	public final void onSyncMessagesReceived(List<ImMessage> syncMsgs) {
	    // Show synced messages that belong to the current conversation
	    for (ImMessage msg : syncMsgs) {
            // syncMsgs must be non-null. Each match goes through onMessageReceived, so every one
            // is scrolled to.
            if (msg != null && !TextUtils.isEmpty(msg.peerId) && msg.peerId.equals(peerId)) {
                onMessageReceived(msg);
            }
        }
	}
}
