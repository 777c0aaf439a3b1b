/*
 * Shows the merchant's recent conversations in a paged list and keeps every live instance of this
 * fragment in sync. Each fragment adds itself to the static instances list in onCreate and removes
 * itself in onDestroy. The static helpers walk that list to patch rows, clear unread counts or
 * mark adapters dirty. Pages come from the open_recently request through loadRecentChats, with the
 * flags on openRecentlyRequest stopping overlapping loads; reload restarts at offset 0. For its
 * whole lifetime the fragment also holds a websocket listener and a connectivity receiver, and its
 * list listeners open a chat or delete it through the unsubscribe request.
 */
package com.valnorix.merchantclient.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.adapter.ConversationListAdapter;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.im.ImListResponse;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.im.ImMessageResponse;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.NetworkUtil;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.views.RefreshView;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecentChatFragment extends BaseFragment implements RefreshView.RefreshListener {

    public ListView listView;

    RefreshView refreshView;
    /**
     * Footer row added to the list. Its loadmorepanel child starts hidden and is toggled by
     * showLoadMore.
     */
    View loadMoreView;

    /**
     * Created once and kept when the view is recreated, so the rows survive a second onCreateView.
     * It is null until the first onCreateView, which is why every static helper checks it.
     */
    ConversationListAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * The row the context-menu actions apply to. When it is null, items 1 and 2 in
     * onContextItemSelected do nothing.
     */
    ImListResponse.ImChatUser selectedItem;


    /**
     * Holds every fragment between its onCreate and onDestroy. The list is static, so all
     * instances share it and the static update methods read it.
     */
    static List<RecentChatFragment> instances = new ArrayList<RecentChatFragment>();

    Gson gson = new Gson();

    /**
     * The flags on this config (loading, noMore, loadingMore, offset, initialOffset) serve as both
     * the in-flight guard and the paging offset for loadRecentChats.
     */
    HttpUtil.RequestConfig openRecentlyRequest = new HttpUtil.RequestConfig(
            "im/open_recently");

    /**
     * Only its url is used, by the delete action in onContextItemSelected.
     */
    private HttpUtil.RequestConfig unsubscribeRequest = new HttpUtil.RequestConfig(
            "im/unsubscribe");

    // Converts the talk-list contacts pushed by the socket into adapter rows
    static List convertChatList(RecentChatFragment fragment, List list) {
        // Each contact becomes one ImChatUser, in the same order. The raw List is cast element by
        // element, so any element that is not a Contact throws ClassCastException.
        List users = new ArrayList<ImListResponse.ImChatUser>();
        for (ImMessageResponse.ImMessageData.Contact item : (List<ImMessageResponse.ImMessageData.Contact>) list) {
            ImListResponse.ImChatUser user = new ImListResponse.ImChatUser();
            if (!TextUtils.isEmpty(item.uid)) {
                item.uid.equals(ImWebSocketClient.getCurrentUserId());
            }
            user.msgNum = item.msgNum;
            user.uid = item.uid;
            user.nickname = item.nickname;
            user.avatarUrl = item.avatar;
            user.userType = item.userType;
            user.status = item.status;
            // With no last message, the row's message info is left untouched.
            if (item.lastMsg != null) {
                user.getMessageInfo().message = item.lastMsg.msg;
                user.getMessageInfo().timestamp = item.lastMsg.timestamp;
                // A picture message replaces the text with the im_pic string, so a row whose
                // lastMsg has a non-empty picInfo shows that placeholder instead of msg. The
                // timestamp is still copied.
                if (item.lastMsg.picInfo != null && !item.lastMsg.picInfo.isEmpty()) {
                    user.getMessageInfo().message = fragment.getString(R.string.im_pic);
                }
            }
            users.add(user);
        }
        return users;
    }

    static void showLoadMore(RecentChatFragment fragment, boolean show) {
        // Does nothing when the fragment is detached or its activity is finishing. loadMoreView
        // must already exist, so call this only after onCreateView.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (show) {
                fragment.loadMoreView.findViewById(R.id.loadmorepanel).setVisibility(View.VISIBLE);
            } else {
                fragment.loadMoreView.findViewById(R.id.loadmorepanel).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: for a shop already in the list, dirty becomes false; for an unknown shop it becomes
     * true, and that fragment reloads on its next onResume. Each call overwrites the flag, so only
     * the last shop checked counts.
     */
    public static void markDirtyIfMissing(String shopId) {
        for (RecentChatFragment fragment : RecentChatFragment.instances) {

            if (fragment.adapter != null) {
                if (fragment.adapter.hasItem(shopId)) {
                    fragment.adapter.dirty = false;
                } else {
                    fragment.adapter.dirty = true;
                }
            }
        }
    }

    // After a reconnect the automatic retries start over and the list is fetched again.
    static void refreshAfterReconnect(RecentChatFragment fragment) {
        fragment.reconnectAttempts = 0;
        fragment.reload();
    }

    /**
     * Every registered fragment reloads. A fragment whose load is still in flight skips the fetch,
     * because loadRecentChats returns early.
     */
    public static void refreshAll() {
        for (RecentChatFragment fragment : RecentChatFragment.instances) {
            fragment.reload();
        }
    }

    public static void updateLastMessage(String shopId, String lastMessage,
            long timestamp) {
        for (RecentChatFragment fragment : RecentChatFragment.instances) {

            // Only the row with this key changes, in place, and the list order is not touched.
            // Fragments that lack the row ignore the update.
            if (fragment.adapter != null && fragment.adapter.hasItem(shopId)) {
                ImListResponse.ImChatUser user =
                        fragment.adapter.getItemByKey(shopId);
                user.getMessageInfo().timestamp = timestamp;
                user.getMessageInfo().message = lastMessage;

                fragment.adapter.notifyDataSetChanged();
            }

        }
    }

    public static void setNotifyState(boolean mute, String shopId) {
        for (RecentChatFragment fragment : RecentChatFragment.instances) {

            if (fragment.adapter != null) {
                // Muting drops the row at once. Unmuting cannot add the row back here, so when the
                // row is missing it marks the adapter dirty and the next onResume reloads.
                if (mute) {
                    fragment.adapter.removeItem(shopId);
                } else {
                    if (fragment.adapter.hasItem(shopId)) {
                        fragment.adapter.dirty = false;
                    } else {
                        fragment.adapter.dirty = true;
                    }
                }

            }
        }
    }

    private final int pageLimit = 3;

    public RecentChatFragment() {

    }

    /**
     * Listens for connectivity changes. It is registered in onCreate and unregistered in
     * onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver connectivityReceiver =
            new NetworkChangeReceiver(this);


    /**
     * Reset to 0 by refreshAfterReconnect.
     */
    int reconnectAttempts = 0;

    TextView networkTips;

    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
        // Registration happens here, before any view exists, which is why the static helpers must
        // cope with a null adapter.
        instances.add(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(this.connectivityReceiver, filter);

        // imConnection is set by a field initialiser, so it is ready before onCreate runs. The
        // listener must be removed in onDestroy, or the shared client keeps a reference to this
        // fragment.
        imConnection.addListener(this.connectionListener);

        imConnection.connectDefault();

    }


    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate: the instance list entry, the socket listener
        // and the connectivity receiver. getActivity must still be non-null here for the
        // unregister call.
        instances.remove(this);

        imConnection.removeListener(this.connectionListener);

        getActivity().unregisterReceiver(this.connectivityReceiver);

        ImWebSocketClient.disconnect(false);
    }

    /**
     * Skips a registered fragment that has not yet created its view and so has no adapter.
     */
    public static void removeChatUnread(String userId) {
        for (RecentChatFragment fragment : RecentChatFragment.instances) {

            if (fragment.adapter != null) {
                fragment.adapter.clearUnread(userId);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout parameters are applied to the root.
        View view = inflater.inflate(R.layout.message_center_view_layout, null);
        refreshView = (RefreshView) view.findViewById(R.id.refresh);
        refreshView.setRefreshListener(this);

        this.listView = (ListView) view.findViewById(R.id.listview);
        networkTips = (TextView)view.findViewById(R.id.im_network_tips);
        // check network on creating view
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
                networkTips.setVisibility(View.GONE);
        } else {
                networkTips.setVisibility(View.VISIBLE);
        }

        refreshView.setRefreshTarget(listView);

        loadMoreView =
                inflater.inflate(R.layout.contact_loadmore_item, null);
        loadMoreView.findViewById(R.id.loadmorepanel).setVisibility(View.GONE);
        
        TextView emptyTitle = (TextView) view.findViewById(R.id.im_empty_title);
        emptyTitle.setVisibility(View.VISIBLE);
        emptyTitle.setText(R.string.im_chat_empty);
        
        listView.setEmptyView(view.findViewById(R.id.im_empty_layout));
        // The footer is added before setAdapter, which older ListView versions require for a
        // footer to show.
        listView.addFooterView(loadMoreView);

        listView.setOnScrollListener(scrollListener);

        registerForContextMenu(listView);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        listView.setOnItemLongClickListener(longClickListener);

        listView.setOnItemClickListener(itemClickListener);

        listView.setTag("im");
        // ColorDrawable takes ARGB, and 0xFFFFFF has a zero alpha byte. The selector is therefore
        // fully transparent and tapped rows show no highlight.
        ColorDrawable colordrawable = new ColorDrawable(0xFFFFFF);
        listView.setSelector(colordrawable);


        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }

        listView.setAdapter(adapter);

        return view;
    }



    /**
     * Clears the unread count in every registered fragment, then starts the chat screen. Only rows
     * with msgNum above zero trigger the clear.
     */
    void openChat(ImListResponse.ImChatUser item) {


        if (item.msgNum > 0) {
            removeChatUnread(item.uid);
        }
        Intent intent = new Intent(getActivity(), ImActivity.class);

        intent.putExtra("toId", item.uid);
        intent.putExtra("utype", item.userType);

        // With CLEAR_TOP, a chat screen already in the task is brought forward and the activities
        // above it are finished, instead of a new one being stacked. The request goes through the
        // activity, so the result arrives in the activity's onActivityResult with code
        // ACTION_CHAT.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivityForResult(intent, ACTION_CHAT);
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Ids 1 and 2 are handled here and any other id goes to the superclass. Both handled ids
        // return true even when selectedItem is null.
        switch (item.getItemId()) {




            case 2:
                if (selectedItem != null) {
                    openChat(selectedItem);
                }

                break;
            case 1:
                if (selectedItem != null) {
                    // Indeterminate is false and cancelable is true, so the user can dismiss the
                    // dialog while the request runs. The dialog is kept in a field rather than a
                    // local variable.
                    progressDialog =
                            ProgressDialog.show(getActivity(), "", "\u5220\u9664\u4e2d\u3002\u3002\u3002",
                                    false, true);

                    String fromUserId =
                            UserPrefs.getUserId(getActivity());
                    String toUserId = selectedItem.uid;

                    List<NameValuePair> params =
                            new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("from", fromUserId));
                    params.add(new BasicNameValuePair("to", toUserId));

                    // Sends from and to as GET parameters to the unsubscribe url;
                    // DeleteChatCallback receives the reply.
                    HttpUtil.request(params, unsubscribeRequest.url, "GET",
                            new DeleteChatCallback(this));
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    boolean networkConnected = true;



    /**
     * Request code passed by openChat to startActivityForResult.
     */
    public static final int ACTION_CHAT = 101;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        // The adapter is created in onCreateView, which runs before onResume. An empty adapter
        // means the first showing, so loadingMore is set and loadRecentChats shows the full
        // loading view. A filled adapter reloads only when a static helper has marked it dirty.
        if (adapter.getCount() == 0) {
            openRecentlyRequest.loadingMore = true;
            loadRecentChats();
        } else {
            if (adapter.dirty) {
                reload();
            }

        }

        super.onResume();
    }


    /**
     * Returns early while loading or noMore is set, so only one load runs at a time. The offset
     * sent is openRecentlyRequest.offset; reload sets it to 0 first.
     */
    final void loadRecentChats() {
        if (openRecentlyRequest.loading || openRecentlyRequest.noMore) {
            return;
        }

        // Without an activity there is no user id and no loading view, so nothing starts and
        // loading stays false.
        if (getActivity() == null) {
            return;
        }
        // Set before the request is sent, so a second call in the meantime returns at the guard
        // above.
        openRecentlyRequest.loading = true;

        String userId =
                UserPrefs.getUserId(getActivity());

        List<NameValuePair> params =
                new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("from", userId));

        params.add(new BasicNameValuePair("offset",
                String.valueOf(openRecentlyRequest.offset)));

        params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));

        // The loading view lives in the activity layout, not in this fragment's view. It is shown,
        // with a retry hook, only when loadingMore is set, but the list callback receives it in
        // every case.
        LoadingController loadingView =
                (LoadingController)getActivity().findViewById(R.id.chat_loadingview);

        if (openRecentlyRequest.loadingMore) {
            loadingView.showLoading();
            loadingView.setRetryListener(new RecentChatLoadMoreCallback(this));
        }

        HttpUtil.requestWithActivity(getActivity(), params,
                openRecentlyRequest.url, "GET",
                new RecentChatListCallback(this, loadingView));
    }

    /**
     * Copies the current offset into initialOffset, restarts from offset 0 and clears noMore. It is
     * still skipped while loading is set.
     */
    @Override
    public final void reload() {
        openRecentlyRequest.noMore = false;
        openRecentlyRequest.refreshing = true;
        openRecentlyRequest.initialOffset = openRecentlyRequest.offset;
        openRecentlyRequest.offset = 0;
        loadRecentChats();
    };

    public final void scrollToFirstUnread() {
        // Rows are checked from the top and the loop stops at the first unread one. If no row is
        // unread, nothing scrolls.
        for (int i = 0; i < adapter.getCount(); ++i) {
            ImListResponse.ImChatUser item = adapter.getItemAt(i);
            if (item.msgNum > 0) {
                listView.smoothScrollToPositionFromTop(i, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The three-argument form animates over 100 ms on Honeycomb and later. Froyo
                    // up to Gingerbread fall back to smoothScrollToPosition.
                    listView.smoothScrollToPositionFromTop(i, 0, 100);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    listView.smoothScrollToPosition(i);
                }

                break;
            }
        }
    };

    public final void scrollToTop() {
        // Below Froyo neither branch runs and the list stays where it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.smoothScrollToPositionFromTop(0, 0, 100);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(0);
        }
    };

    ImWebSocketClient imConnection = ImWebSocketClient.getInstance();
    /**
     * Created once per fragment with a reference back to it, so the same object is added in
     * onCreate and removed in onDestroy.
     */
    private ImWebSocketClient.ImMessageListener connectionListener =
            new RecentChatListener(this);



    /**
     * All four list listeners are built with this fragment at construction and attached in
     * onCreateView. They stay the same objects across view recreation.
     */
    public AdapterView.OnItemClickListener itemClickListener =
            new RecentChatItemClickListener(this);
    AdapterView.OnItemLongClickListener longClickListener =
            new RecentChatItemLongClickListener(this);
    View.OnCreateContextMenuListener contextMenuListener =
            new RecentChatContextMenuListener(this);
    AbsListView.OnScrollListener scrollListener =
            new RecentChatScrollListener(this);
}
