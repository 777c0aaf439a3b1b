/*
 * Runs a search panel that fades in over the screen, sends the typed keyword to the im/querys
 * endpoint and lists the hits. The animating flag is set when a fade starts and cleared after it
 * ends; while it is set, show, hide and touches wait for the running fade. Tapping a hit hides the
 * panel and, half a second later, opens either a chat or a contact detail screen depending on the
 * static currentTab.
 */
package com.valnorix.merchantclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valnorix.gson.Gson;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.ContactDetailActivity;
import com.valnorix.merchantclient.adapter.ImListAdapter;
import com.valnorix.merchantclient.im.ImActivity;
import com.valnorix.merchantclient.im.ImListModel;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.widget.EditText;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchFragment extends BaseFragment implements View.OnTouchListener,
        Animation.AnimationListener, AdapterView.OnItemClickListener {

    View rootView;

    private EditText searchInput;

    ImListAdapter adapter;
    private ListView resultList;

    private View anchorView;
    private View overlayView;

    /**
     * True from the start of a fade until the delayed task posted in onAnimationEnd runs. show,
     * hide and onTouch all check it.
     */
    boolean animating = false;
    long lastRequestId;

    Gson gson = new Gson();

    private boolean visible = false;
    /**
     * Static, so one value is shared by every instance. It is set by setCurrentTab and compared
     * with the tab_chat and tab_contact strings in onItemClick.
     */
    private static String currentTab;

    // Cancels the previous query and searches for the given keyword
    static void search(SearchFragment fragment, String keyword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("search", keyword));
        // Cancels by lastRequestId before sending; SearchCallback receives the new request's
        // result.
        HttpUtil.cancel(fragment.lastRequestId);
        HttpUtil.request(params, "im/querys", "GET", new SearchCallback(fragment));
    }

    // The fade has ended: show() and hide() work again.
    static void endAnimation(SearchFragment fragment) {
        fragment.animating = false;
    }

    public static void setCurrentTab(String tab) {
        currentTab = tab;
    }

    public final boolean isPanelVisible() {
        return visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment, null);
        resultList = (ListView) rootView.findViewById(R.id.search_list);
        TextView emptyTitle = (TextView) rootView.findViewById(R.id.im_empty_title);
        emptyTitle.setText(R.string.im_search_empty);
        View emptyView = rootView.findViewById(R.id.im_empty_layout);
        // The cast assumes the empty view sits in a FrameLayout. TOP pins the empty message to the
        // top of the panel.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.gravity = Gravity.TOP;
        resultList.setEmptyView(emptyView);
        searchInput = (EditText) rootView.findViewById(R.id.searchKey);

        resultList.setOnItemClickListener(this);

        rootView.findViewById(R.id.search_cancel).setOnClickListener(this);

        if (adapter == null) {
            adapter = new ImListAdapter(getActivity());
        }

        resultList.setAdapter(adapter);

        // The panel starts hidden; show makes it visible.
        rootView.setVisibility(View.GONE);

        rootView.setOnTouchListener(this);

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        return rootView;
    }

    public final void setAnchorViews(View anchor, View overlay) {
        this.anchorView = anchor;
        this.overlayView = overlay;
    }

    @Override
    public final void show() {
        // A show that arrives during a running fade is dropped, not queued.
        if (animating) {
            return;
        }
        // visible is set before the fade, so onAnimationEnd keeps the panel shown.
        visible = true;
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in);
        animation.setAnimationListener(this);
        // The fade-in starts 200 ms after it is launched. The view is made visible right away so
        // the animation has something to draw.
        animation.setStartOffset(200);
        rootView.startAnimation(animation);
        rootView.setVisibility(View.VISIBLE);

        searchInput.requestFocus();

        KeyboardUtil.showKeyboard(getActivity(), searchInput);
    }

    public final void hide() {
        // The keyboard is hidden even when the fade guard below returns early.
        KeyboardUtil.hideKeyboard(getActivity(), rootView);
        if (animating) {
            return;
        }
        visible = false;
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out);
        animation.setAnimationListener(this);
        // The view is not made GONE here. onAnimationEnd does that once the fade-out ends, because
        // visible is now false.
        rootView.startAnimation(animation);

        // Results and the keyword are cleared so the next show starts empty.
        adapter.clear();
        searchInput.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.search_cancel:
            hide();
            break;

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the panel, during a fade and otherwise, so views
        // beneath it get no taps.
        if (animating) {
            return true;
        }

        // While results are shown, a touch only hides the keyboard. Over an empty panel, lifting
        // the finger closes it.
        if (rootView.findViewById(R.id.search_result).isShown()) {
            KeyboardUtil.hideKeyboard(getActivity(), v);
        } else {
            switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                hide();
                break;
            }

        }

        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // animating stays true for 500 ms after the fade ends. The same listener serves both the
        // fade-in and the fade-out, so visibility follows the visible flag.
        rootView.postDelayed(new AnimationEndTask(this), 500);

        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        ImListModel.ImModelItem item = adapter.getItemAt(position);
        Intent intent = null;
        // If currentTab matches neither tab string, or is null, the tap does nothing.
        if (getResources().getString(R.string.tab_chat).equals(currentTab)) {
        	intent = new Intent(getActivity(), ImActivity.class);
            intent.putExtra("toId", item.userId);
            intent.putExtra("utype", item.userType);
            hide();
            // hide runs first and the launch waits 500 ms, so the fade-out can play before the new
            // screen opens.
            resultList.postDelayed(new OpenChatTask(this, intent), 500);
        } else if (getResources().getString(R.string.tab_contact).equals(currentTab)) {
        	intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("toId", item.userId);
            intent.putExtra("utype", item.userType);
            hide();
            resultList.postDelayed(new OpenContactTask(this, intent), 500);
        }
        
    }
}
