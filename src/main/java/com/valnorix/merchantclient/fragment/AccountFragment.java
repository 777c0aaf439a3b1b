/*
 * Shows a paged list of accounts fetched with GET requests and lets the user open a contact from
 * it. onResume starts the first load only when the adapter is empty, and loadPage sends each
 * request with an AccountListCallback that holds this fragment and the activity's loading view.
 * All paging flags and offsets live in pageState, and the last parsed response sits in lastPage. A
 * row tap goes through openContactDetail with request code 101, and onActivityResult reads that
 * same code to decide whether to drop the row.
 */
package com.valnorix.merchantclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.adapter.AccountAdapter;
import com.valnorix.merchantclient.model.ImListResponse;
import com.valnorix.merchantclient.model.ImListResponse.ImListData;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.http.HttpUtil.RequestConfig;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.views.RefreshView;
import com.valnorix.merchantclient.views.RefreshView.RefreshListener;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the accounts from "im/blackers". It pages via pageState and lastPage.data.nextId, and
 * drops a row when the contact screen reports status false.
 */
public class AccountFragment extends BaseFragment implements
        RefreshListener {
    public ListView listView;
    /**
     * Last response kept for paging: loadPage sends its data.nextId as next_id, except before any
     * response arrives or during a refresh.
     */
    public ImListResponse lastPage;
    RefreshView refreshView;
    View footerView;
    AccountAdapter adapter;
    ImListData.ImListItem currentItem;
    Gson gson = new Gson();
    /**
     * Holds the endpoint and the loading, noMore, refreshing and loadingMore flags plus offset and
     * page, shared by loadPage, onRefresh and onResume.
     */
    RequestConfig pageState = new RequestConfig("im/blackers");
    /**
     * Built at field initialisation with this fragment and attached to the list in onCreateView.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AccountListItemClickListener(
            this);
    AbsListView.OnScrollListener scrollListener = new AccountScrollListener(
            this);

    /**
     * Static helper that takes the fragment explicitly. It zeroes a positive unread count first so
     * the row redraws without its badge, then opens the contact screen for a result with code 101.
     */
    static void openContactDetail(AccountFragment fragment,
            ImListData.ImListItem item) {
        // The adapter is notified only when the count actually changed, so a row already at 0
        // causes no redraw.
        if (item.msgNum > 0) {
            item.msgNum = 0;
            fragment.adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(fragment.getActivity(),
                ContactDetailActivity.class);
        intent.putExtra("toId", item.userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 101 must match the check in onActivityResult, or the removal of blocked
        // rows never runs.
        fragment.startActivityForResult(intent, 101);
    }

    // hides the footer states and shows the empty hint when nothing is listed
    static void updateFooter(AccountFragment fragment) {
        // Without an attached, live activity, getResources would fail, so the footer is left alone
        // in that case.
        if (fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()) {
            fragment.footerView.findViewById(R.id.loading).setVisibility(
                    View.GONE);
            fragment.footerView.findViewById(R.id.nomore).setVisibility(
                    View.GONE);
            // With no rows, the nomore view is reused to show the empty text instead of staying
            // hidden.
            if (fragment.adapter.getCount() == 0) {
                fragment.footerView.findViewById(R.id.nomore).setVisibility(
                        View.VISIBLE);
                ((TextView) fragment.footerView.findViewById(R.id.nomore))
                        .setText(fragment.getResources().getString(
                                R.string.im_blacker_empty));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.message_center_view_layout, null);
        refreshView = (RefreshView) view.findViewById(R.id.refresh);
        refreshView.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.listview);
        refreshView.setListView(listView);
        // The footer is inflated without a parent and holds the loading and nomore views that
        // updateFooter toggles.
        footerView = inflater.inflate(R.layout.getmore_footer, null);
        TextView emptyTitle = (TextView) view.findViewById(R.id.im_empty_title);
        emptyTitle.setVisibility(View.VISIBLE);
        emptyTitle.setText(R.string.im_blacker_empty);
        listView.setEmptyView(view.findViewById(R.id.im_empty_layout));
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setTag("im");
        // Alpha 0 makes the selector fully transparent, so rows show no press highlight.
        ColorDrawable dr = new ColorDrawable(0x00FFFFFF);
        listView.setSelector(dr);
        // The adapter survives view recreation, so rows already loaded stay when the view is
        // rebuilt.
        if (null == adapter) {
            adapter = new AccountAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        // For example, returning with 5 rows skips loading, while an empty list sets loadingMore
        // so loadPage shows the full loading view.
        if (adapter.getCount() == 0) {
            pageState.loadingMore = true;
            loadPage();
        }
        super.onResume();
    }

    final void loadPage() {
        // loading acts as an in-flight flag and noMore blocks loading. While either is set,
        // calls are ignored, so repeated scroll triggers send one request.
        if (!pageState.loading && !pageState.noMore && getActivity() != null) {
            pageState.loading = true;
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // Before the first response lastPage is null, and a refresh ignores it, so no
            // next_id is sent and the page starts from the top.
            if (null != this.lastPage && null != this.lastPage.data
                    && !pageState.refreshing) {
                parameters.add(new BasicNameValuePair("next_id",
                        String.valueOf(this.lastPage.data.nextId)));
            }
            // pageSize comes from BaseFragment and sets how many rows each request asks for.
            parameters.add(new BasicNameValuePair("count", String
                    .valueOf(pageSize)));
            // The loading view is looked up in the host activity, so that activity's layout must
            // contain R.id.loadingview.
            LoadingController loadingView = (LoadingController) getActivity()
                    .findViewById(R.id.loadingview);
            // Only a load flagged loadingMore shows the loading view and gets a retry handler that
            // calls back into this fragment.
            if (pageState.loadingMore) {
                loadingView.showLoading();
                loadingView
                        .setRetryListener(new AccountLoadMoreCallback(this));
            }
            HttpUtil
                    .requestWithActivity(getActivity(), parameters,
                            pageState.url, "GET",
                            new AccountListCallback(this,
                                    loadingView));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must be 101 and the result OK with data. A missing status extra
        // defaults to true, which keeps the row.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK
                && data != null) {
            String uid = data.getStringExtra("uid");
            if (!data.getBooleanExtra("status", true)) {
                adapter.removeItem(uid);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRefresh() {
        // initialOffset takes the old offset before offset and page go to zero. loading is
        // untouched, so a refresh during a running request is dropped by loadPage.
        pageState.noMore = false;
        pageState.refreshing = true;
        pageState.initialOffset = pageState.offset;
        pageState.offset = 0;
        pageState.page = 0;
        loadPage();
    }
}
