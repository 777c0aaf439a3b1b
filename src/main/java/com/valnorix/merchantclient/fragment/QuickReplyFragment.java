/*
 * Lists quick replies and passes a tapped reply's content to the listener set through setListener.
 * Each view creation POSTs the user id to "im/udr_get" with a QuickReplyCallback holding this
 * fragment, and every onStart asks the adapter to reload its replies. The settings row is wired to
 * this fragment's onClick, which opens FastReplyActivity before handing the click to BaseFragment.
 */
package com.valnorix.merchantclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.FastReplyActivity;
import com.valnorix.merchantclient.adapter.QuickReplyAdapter;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuickReplyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private View settingView;
	QuickReplyAdapter adapter;
	// quick reply click callback
	private OnQuickReplySelectedListener listener;
	Gson gson = new Gson();

	public final void setListener(OnQuickReplySelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.im_quickreply_fragment, null);
		listView = (ListView) root.findViewById(R.id.im_quickreply_list);
		listView.setOnItemClickListener(this);
		TextView emptyTitle = (TextView) root.findViewById(R.id.im_empty_title);
		emptyTitle.setVisibility(View.VISIBLE);
		emptyTitle.setText(R.string.im_quickreply_empty);
		listView.setEmptyView(root.findViewById(R.id.im_empty_layout));
		settingView = root.findViewById(R.id.im_quickreply_setting);
		// The fragment itself is the click listener, so its onClick override receives this view's
		// clicks.
		settingView.setOnClickListener(this);
		// The adapter is kept across view recreation, so replies already loaded stay visible.
		if (null == adapter) {
			adapter = new QuickReplyAdapter(getActivity());
		}
		listView.setAdapter(adapter);
		String userId = UserPrefs.getUserId(getActivity());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("from", userId));
		// Sent on every view creation, so the replies are requested again each time the view is
		// rebuilt.
		HttpUtil.requestWithActivity(getActivity(), params, "im/udr_get", "POST", new QuickReplyCallback(
				QuickReplyFragment.this));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, after onCreateView has made the adapter, so returning from the
		// settings screen reloads the list.
		adapter.reloadReplies();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.im_quickreply_setting:
			startActivity(new Intent(getActivity(), FastReplyActivity.class));
			break;

		}
		// Handled ids still reach BaseFragment's onClick after the local switch.
		super.onClick(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps from this list are used, and the reply is read by position through the static
		// QuickReplyAdapter.getReplyAt.
		if (parent == listView) {
			if (this.listener != null) {
				this.listener.onReplySelected(QuickReplyAdapter.getReplyAt(position).content);
			}
		}
	}

	public interface OnQuickReplySelectedListener {
		void onReplySelected(String reply);
	}

}
