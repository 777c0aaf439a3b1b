/*
 * Relative layout that swaps its own children for a lazily inflated loading or retry overlay, and
 * can lay a separate progress overlay on top. showLoading and showRetry hide every other child
 * after saving its visibility in the R.id.loadingview tag, and hideLoading restores those values
 * and clears the tags. The progressBar and messageView fields are shared by both overlays, and
 * prepareViews and showProgress reassign them before each use. Tapping the retry area restores the
 * content and calls the registered RetryListener.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.merchantclient.R;

class LoadingWrapperRelative extends RelativeLayout implements View.OnClickListener, LoadingController {

    private View loadingView;
    private TextView messageView;
    private LinearLayout retryView;
    private ProgressBar progressBar;
    private LoadingController.RetryListener retryListener;

    private View progressView;

    public LoadingWrapperRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingWrapperRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Attaches the loading overlay as child 0, inflating it only once; a later call detaches it
     * and re-adds it so it stays first. Because it is inflated without a parent, its fill-parent
     * size is set here.
     */
    private void prepareViews() {
        if (null == this.loadingView) {
            this.loadingView = this.inflate(this.getContext(), R.layout.loading_view, null);
            this.loadingView.setVisibility(View.GONE);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.loadingView.setLayoutParams(params);
        } else {
            final int index = this.indexOfChild(this.loadingView);
            if (index >= 0) {
                this.removeView(this.loadingView);
            }
        }
        this.addView(this.loadingView, 0);
        // findViewById searches the whole tree and reaches the overlay at index 0 first, so these
        // ids resolve inside it.
        progressBar =  (ProgressBar)this.findViewById(R.id.loading_progress);
        messageView = (TextView)this.findViewById(R.id.loading_msg);
        retryView = (LinearLayout)this.findViewById(R.id.loading_retry);
        retryView.setOnClickListener(this);
    }

    @Override
    public final void showLoading() {
        this.prepareViews();
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.loadingView) {
                this.loadingView.setVisibility(View.VISIBLE);
            } else {
                // Visibility is saved only when nothing is stored yet, so repeated show calls keep
                // the original state instead of saving GONE. An attached progress overlay is
                // hidden and saved the same way.
                if (child.getTag(R.id.loadingview) == null) {
                    child.setTag(R.id.loadingview, child.getVisibility());
                }
                child.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        // text is always empty here, so the message is hidden and cleared.
        String text = "";
        if(TextUtils.isEmpty(text)){
            messageView.setVisibility(View.GONE);
        }else{
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(text);
        retryView.setVisibility(View.GONE);
    }

    @Override
    public final void hideLoading() {
        // Clearing each tag lets the next show call save fresh visibility.
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.loadingView) {
                this.loadingView.setVisibility(View.GONE);
            } else if (child.getTag(R.id.loadingview) != null) {
                child.setVisibility((Integer) child.getTag(R.id.loadingview));
                child.setTag(R.id.loadingview, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only with a listener set and the retry area actually on screen; isShown also
        // requires visible ancestors. Saved tags are kept, so later show or hide calls still use
        // the visibility saved before the overlay first appeared.
        if(retryListener != null){
            if (retryView.isShown()) {
                for (int i = 0; i < this.getChildCount(); i++) {
                    final View child = this.getChildAt(i);
                    if (child == this.loadingView) {
                        this.loadingView.setVisibility(View.GONE);
                    } else if (child.getTag(R.id.loadingview) != null) {
                        child.setVisibility((Integer) child.getTag(R.id.loadingview));
                    }
                }
                retryListener.onRetry();
            }
        }
    }

    @Override
    public final void showRetry() {
        this.prepareViews();
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.loadingView) {
                this.loadingView.setVisibility(View.VISIBLE);
            } else {
                if (child.getTag(R.id.loadingview) == null) {
                    child.setTag(R.id.loadingview, child.getVisibility());
                }
                child.setVisibility(View.GONE);
            }
        }
        // Children are hidden exactly as in showLoading; only the retry area is left visible in
        // the overlay.
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setRetryListener(final LoadingController.RetryListener retryListener) {
        this.retryListener = retryListener;
    }


    @Override
    public final void showProgressDefault() {
        // An empty text hides the message line.
        this.showProgress("");
    }

    @Override
    public final void showProgress(String text) {
        // Inflated once and re-added as the last child, so it is drawn over the content. Unlike
        // showLoading, this leaves the other children visible.
        if (this.progressView == null) {
            this.progressView = this.inflate(this.getContext(), R.layout.progress_view, null);
            this.progressView.setVisibility(View.GONE);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.progressView.setLayoutParams(params);
        } else {
            final int index = this.indexOfChild(this.progressView);
            if (index >= 0) {
                this.removeView(this.progressView);
            }
        }
        this.addView(this.progressView);
        // Looked up in the progress view: an attached loading overlay comes first and has the same ids.
        progressBar =  (ProgressBar)this.progressView.findViewById(R.id.loading_progress);
        messageView = (TextView)this.progressView.findViewById(R.id.loading_msg);
        retryView = (LinearLayout)this.findViewById(R.id.loading_retry);
        retryView.setOnClickListener(this);
        for(int i=0;i<this.getChildCount();i++){
            if(this.getChildAt(i) == this.progressView){
                this.progressView.setVisibility(View.VISIBLE);
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(text)){
            messageView.setVisibility(View.GONE);
        }else{
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(text);
    }

    @Override
    public final void hideProgress(){
        // Only hides the overlay; it stays attached and is reused by the next showProgress.
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.progressView) {
                this.progressView.setVisibility(View.GONE);
            }
        }
    }
}
