/*
 * Shows contacts as expandable groups fetched from "im/open_group" and loads each group's members
 * on demand. loadContacts pages the group list through pageState, while loadGroup pages one group
 * through the RequestConfig stored on its ServiceItem. Every live instance sits in a static list,
 * so the static refreshAll and reloadAll reset and reload all of them. Group clicks expand or
 * collapse by hand. Child clicks either open a conversation or contact screen, or request more
 * members for that group.
 */
package com.valnorix.merchantclient.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.adapter.ContactExpandableAdapter;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.model.ServiceListResponse.ServiceListData.ServiceItem;
import com.valnorix.merchantclient.model.UserDetailResponse.UserDetail;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.http.HttpUtil.RequestConfig;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.views.RefreshView;
import com.valnorix.merchantclient.views.RefreshView.RefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows expandable contact groups from "im/open_group". Each group pages separately through its
 * own RequestConfig in ServiceItem.info.
 */
public class ImContactFragment extends BaseFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        RefreshListener {
    /**
     * Instances are added in onCreate and removed in onDestroy, so the list holds only fragments
     * that are not yet destroyed.
     */
    private static List<ImContactFragment> instances = new ArrayList<ImContactFragment>();
    RefreshView refreshView;
    private ExpandableListView listView;
    ContactExpandableAdapter adapter;
    RequestConfig pageState = new RequestConfig("im/open_group");
    Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onCreateView, so loaded groups survive view
        // recreation.
        adapter = new ContactExpandableAdapter(getActivity());
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onResume() {
        // Loads the group list only when nothing is shown yet, flagged as loadingMore so the
        // loading view appears.
        if (adapter.isEmpty()) {
            pageState.loadingMore = true;
            loadContacts(false);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_layout,
                null);
        refreshView = (RefreshView) view.findViewById(R.id.refresh);
        refreshView.setOnRefreshListener(this);
        listView = (ExpandableListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.im_empty_layout));
        listView.setGroupIndicator(null);
        refreshView.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        return view;
    }

    final void loadGroup(boolean forceRefresh, ServiceItem group,
            HttpUtil.ResultListener resultCallback) {
        // The per-group config is created on first use and kept on the ServiceItem, so its paging
        // state lasts across clicks.
        if (group.info == null) {
            group.info = new RequestConfig(group.api);
        }
        // refreshing is overwritten on every call, even when the request below is skipped.
        group.info.refreshing = forceRefresh;
        RequestConfig groupState = group.info;
        // loading marks a request in flight. While it or noMore is set, further calls for this
        // group do nothing.
        if (!groupState.loading && !groupState.noMore
                && getActivity() != null) {
            groupState.loading = true;
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The current user's id from UserPrefs is sent as from on every request.
            parameters.add(new BasicNameValuePair("from", UserPrefs
                    .getUserId(getActivity())));
            parameters.add(new BasicNameValuePair("limit", String
                    .valueOf(pageSize)));
            parameters.add(new BasicNameValuePair("count", String
                    .valueOf(pageSize)));
            // page comes from page, and both next_id and offset come from offset. These
            // fields carry the paging position.
            parameters.add(new BasicNameValuePair("page", groupState.page
                    + ""));
            parameters.add(new BasicNameValuePair("next_id",
                    groupState.offset + ""));
            parameters.add(new BasicNameValuePair("offset", groupState.offset
                    + ""));
            LoadingController loadingView = (LoadingController) getActivity()
                    .findViewById(R.id.contact_loadingview);
            // Unlike loadContacts, this sets only a retry handler and never calls showLoading.
            if (groupState.loadingMore) {
                loadingView
                        .setRetryListener(new ImContactRefreshCallback(this,
                                forceRefresh, group,
                                resultCallback));
            }
            // The callback gets this group's config and the caller's resultCallback, which may be
            // null as in onChildClick.
            HttpUtil.requestWithActivity(getActivity(), parameters,
                    groupState.url, "GET", new ImContactListCallback(
                            this, groupState, resultCallback,
                            group));
        }
    }

    final void loadContacts(boolean forceRefresh) {
        if (!pageState.loading && !pageState.noMore && getActivity() != null) {
            pageState.loading = true;
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("from", UserPrefs
                    .getUserId(getActivity())));
            parameters.add(new BasicNameValuePair("limit", String
                    .valueOf(pageSize)));
            parameters.add(new BasicNameValuePair("page", pageState.page
                    + ""));
            parameters.add(new BasicNameValuePair("count", String
                    .valueOf(pageSize)));
            // next_id reuses offset here, not a value taken from a response.
            parameters.add(new BasicNameValuePair("next_id",
                    pageState.offset + ""));
            LoadingController loadingView = (LoadingController) getActivity()
                    .findViewById(R.id.contact_loadingview);
            // Only a loadingMore request shows the loading view and wires retry back to
            // loadContacts with the same forceRefresh.
            if (pageState.loadingMore) {
                loadingView.showLoading();
                loadingView.setRetryListener(new ImContactReloadCallback(
                        this, forceRefresh));
            }
            HttpUtil.requestWithActivity(getActivity(), parameters,
                    pageState.url, "GET",
                    new ImContactGroupsCallback(this,
                            loadingView, forceRefresh));
        }
    }

    @Override
    public final void onRefresh() {
        // Unlike onResume, refresh bypasses the cache. initialOffset takes the old offset before the
        // page fields reset to zero.
        pageState.loadingMore = false;
        pageState.noMore = false;
        pageState.refreshing = true;
        // For example, with offset 20 this stores 20 in initialOffset, then zeroes offset and page
        // so the request starts from the top.
        pageState.initialOffset = pageState.offset;
        pageState.offset = 0;
        pageState.page = 0;
        // All groups are collapsed so that expanded children do not outlive the reloaded group
        // list.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.collapseGroup(i);
        }
        loadContacts(true);
    }

    /**
     * Resets paging the same way as onRefresh but does not collapse groups and needs no view of
     * its own.
     */
    public void reload() {
        pageState.loadingMore = false;
        pageState.noMore = false;
        pageState.refreshing = true;
        pageState.initialOffset = pageState.offset;
        pageState.offset = 0;
        pageState.page = 0;
        loadContacts(true);
    }

    /**
     * Calls reload on every registered instance, from index 0 up.
     */
    public static void refreshAll() {
        for (int i = 0; i < instances.size(); i++) {
            instances.get(i).reload();
        }
    }

    /**
     * Calls reload on every registered instance, exactly as refreshAll does.
     */
    public static void reloadAll() {
        for (int i = 0; i < instances.size(); i++) {
            instances.get(i).reload();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Expand and collapse are ignored while refreshing or loadingMore is set. Returning true
        // always consumes the click, so the list never toggles on its own.
        if (!pageState.refreshing && !pageState.loadingMore) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                parent.expandGroup(groupPosition, true);
            }
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Type 1 is a contact row and type 2 is a row that loads more members. Any other type does
        // nothing, but the click is still consumed.
        switch (adapter.getChildType(groupPosition, childPosition)) {
        case 1:
            UserDetail data = adapter.getChildAt(groupPosition, childPosition);
            if (data != null) {
                // Contacts whose userType is "public" open a chat in ImActivity, and all others
                // open ContactDetailActivity. Both pass toId and utype and use request code 101.
                if ("public".equals(data.userType)) {
                    Intent i = new Intent(getActivity(), ImActivity.class);
                    i.putExtra("toId", data.userId);
                    i.putExtra("utype", data.userType);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 101);
                } else {
                    Intent i = new Intent(getActivity(),
                            ContactDetailActivity.class);
                    i.putExtra("toId", data.userId);
                    i.putExtra("utype", data.userType);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 101);
                }
            }
            break;
        case 2:
            ServiceItem group = adapter.getGroupAt(groupPosition);
            // Requests the next page of this group through its own config, and does nothing if
            // that group is already loading or has no more.
            loadGroup(false, group, null);
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        return true;
    }

    public final void scrollToTop() {
        // smoothScrollToPositionFromTop needs Honeycomb and smoothScrollToPosition needs Froyo.
        // Below Froyo the list is not scrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.smoothScrollToPositionFromTop(0, 0, 100);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(0);
        }
    }
}
