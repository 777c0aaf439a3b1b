/*
 * Implements pull-to-refresh as a small state machine that the intercept and touch handlers share:
 * idle, then pulling once a downward drag passes the touch slop with the target scrolled to its
 * top, then refreshing after a far enough release. The header is a zero-height first child whose
 * height follows half the drag distance. While refreshing, the header stays at full height until
 * finishRefreshing collapses it. The listener is not called from the touch handler but from a
 * posted RefreshRunnable through runDeferred, after the header's new height has been laid out.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh container (layout id refresh) around a ListView, ExpandableListView or WebView.
 * A pull down while the target is at its top shows a header; releasing past the header's height
 * starts a refresh, which calls the listener until finishRefreshing/stopRefreshing.
 */
public class RefreshView extends LinearLayout {

    /** Called when a pull is released far enough. Older callers implement reload(). */
    public interface RefreshListener {
        /**
         * Callers that override only reload() still get onRefresh; one that overrides neither gets
         * a no-op.
         */
        default void onRefresh() {
            reload();
        }

        default void reload() {
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    /**
     * Full header height is 50dp, e.g. 150px at density 3.0, and the pull must reach it to start a
     * refresh.
     */
    private final int headerHeight;
    private final int touchSlop;
    private RefreshListener listener;
    private View target;
    private int state = STATE_IDLE;
    private float downY;
    /**
     * True from the first downward move past the slop until up or cancel; while set,
     * onInterceptTouchEvent takes the gesture from the child.
     */
    private boolean dragging;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress, new LayoutParams(headerHeight / 2, headerHeight / 2));
        headerText = new TextView(context);
        header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Index 0 keeps the header above the target, and height 0 hides it until a pull.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        setRefreshListener(listener);
    }

    /** The scrolling view whose top position allows a pull. */
    public void setRefreshTarget(View target) {
        this.target = target;
    }

    public void setListView(View listView) {
        setRefreshTarget(listView);
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Ends a refresh and hides the header. */
    public void finishRefreshing() {
        state = STATE_IDLE;
        headerProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
    }

    public void stopRefreshing() {
        finishRefreshing();
    }

    /** Run by RefreshRunnable after the header has been laid out: tells the listener. */
    void runDeferred() {
        // The state check skips the callback when the refresh was finished before the posted
        // runnable ran.
        if (state == STATE_REFRESHING && listener != null) {
            listener.onRefresh();
        }
    }

    private boolean targetAtTop() {
        // canScrollVertically(-1) is false once the view cannot scroll further up; with no target
        // every pull counts as at the top.
        return target == null || !target.canScrollVertically(-1);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the children keep all touches, so the list stays scrollable.
        if (state == STATE_REFRESHING) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && targetAtTop()) {
                    dragging = true;
                    // downY moves to the point where dragging starts, so the slop distance is not
                    // counted into the header height.
                    downY = ev.getY();
                    state = STATE_PULLING;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Touches that no child takes (e.g. on an empty list's empty view) can start a pull too.
            if (state == STATE_REFRESHING) return super.onTouchEvent(ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && ev.getY() - downY > touchSlop && targetAtTop()) {
                dragging = true;
                downY = ev.getY();
                state = STATE_PULLING;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Half the finger travel: a 300px drag gives a 150px header, which at density 3.0
                // just reaches the release threshold.
                int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
                headerText.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
                setHeaderHeight(pull);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
                // A cancel never starts a refresh, even past the threshold.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= headerHeight) {
                    state = STATE_REFRESHING;
                    headerText.setText("正在刷新…");
                    headerProgress.setVisibility(View.VISIBLE);
                    setHeaderHeight(headerHeight);
                    post(new RefreshRunnable(this));
                } else {
                    // A short pull or a cancel collapses the header and returns to idle.
                    finishRefreshing();
                }
                return true;
            }
            default:
                return true;
        }
    }
}
