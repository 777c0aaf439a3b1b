/*
 * FrameLayout that covers its content with an inflated loading view (spinner, message and retry
 * button) or with a separate progress overlay. showLoading and showRetry set every other child
 * GONE and save each child's earlier visibility in the R.id.loadingview tag; hideLoading restores
 * those visibilities and clears the tags. A retry click restores them as well before calling the
 * RetryListener. The progress overlay is added on top without hiding its siblings, and
 * hideProgress only hides it again.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.merchantclient.R;

class LoadingWrapperFrame extends FrameLayout implements View.OnClickListener,  LoadingController{

	/**
	 * Inflated once by showProgress and re-added as the last child on each call, so it is drawn
	 * above the other children.
	 */
	private View progressView;
	private View loadingView;
	/**
	 * These are looked up again each time an overlay is attached, and showLoading and showRetry
	 * rely on attachLoadingView having just set them.
	 */
	private ProgressBar progressBar;
	private TextView messageView;
	private LinearLayout retryView;
	private RetryListener retryListener;
	
	public LoadingWrapperFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingWrapperFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 动态获得自动的进度条
	 */
	private void attachLoadingView() {
		// Removing the view before re-adding it keeps a single copy and moves it back to index 0;
		// addView throws if the view still has a parent.
		if (loadingView == null) {
			loadingView = inflate(getContext(), R.layout.loading_view, null);
			loadingView.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loadingView.setLayoutParams(params);
		} else {
			if (this.indexOfChild(loadingView) >= 0) {
				this.removeView(loadingView);
			}
		}
		
		this.addView(loadingView,0);
		
		// findViewById searches the whole frame in child order, and the loading view sits at index
		// 0, so its ids are found before any same-id views in later children.
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.loading_progress);
		this.messageView = (TextView) this.findViewById(R.id.loading_msg);
		this.retryView = (LinearLayout) this.findViewById(R.id.loading_retry);
		this.retryView.setOnClickListener(this);
	}
	
	/**
	 * 进度，自定义
	 */
	@Override
	public final void showProgress(String msg){
		if (this.progressView == null) {
			this.progressView = inflate(getContext(), R.layout.progress_view, null);
			this.progressView.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.progressView.setLayoutParams(params);
		} else {
			if (this.indexOfChild(this.progressView) >= 0) {
				this.removeView(this.progressView);
			}
		}
		
		this.addView(this.progressView);
		
		// Looked up in the progress view: an attached loading view comes first and has the same ids.
		this.progressBar = (ProgressBar) this.progressView.findViewById(R.id.loading_progress);
		this.messageView = (TextView) this.progressView.findViewById(R.id.loading_msg);
		this.retryView = (LinearLayout) this.findViewById(R.id.loading_retry);
		this.retryView.setOnClickListener(this);
		
		// Only the progress view is made visible; siblings keep their visibility, unlike in
		// showLoading.
		for(int i=0;i<this.getChildCount(); i++){
			View child = this.getChildAt(i);
			if(child == this.progressView){
				this.progressView.setVisibility(View.VISIBLE);
			}
		}
		
		this.progressBar.setVisibility(View.VISIBLE);

		// A null or empty msg hides the message line.
		if (TextUtils.isEmpty(msg))
			this.messageView.setVisibility(View.GONE);
		else
			this.messageView.setVisibility(View.VISIBLE);
		
		this.messageView.setText(msg);
	}
	
	/**
	 * 默认进度条
	 */
	@Override
	public final void showProgressDefault(){
		showProgress("");
	}
	
	@Override
	public final void hideProgress() {
		for(int i=0;i<this.getChildCount(); i++){
			View child = this.getChildAt(i);
			if(child == this.progressView){
				this.progressView.setVisibility(View.GONE);
			} 
		}
	}
	
	@Override
	public final void showLoading() {
		this.attachLoadingView();
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child == this.loadingView) {
				this.loadingView.setVisibility(View.VISIBLE);
			} else {
				// A visibility is recorded only the first time a child is hidden, so calling
				// showLoading and then showRetry keeps the original state rather than GONE.
				if (child.getTag(R.id.loadingview) == null) {
					child.setTag(R.id.loadingview, child.getVisibility());
				}
				child.setVisibility(View.GONE);
			}
		}
		this.progressBar.setVisibility(View.VISIBLE);
		
		if (TextUtils.isEmpty(""))
			this.messageView.setVisibility(View.GONE);
		else
			this.messageView.setVisibility(View.VISIBLE);

		this.messageView.setText("");

		this.retryView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// isShown needs the retry view and all its ancestors to be visible, so clicks act only
		// while the retry state is on screen.
		if (this.retryListener != null && this.retryView.isShown()) {
			for (int i = 0; i < this.getChildCount(); i++) {
				View child = this.getChildAt(i);
				if (child == this.loadingView) {
					this.loadingView.setVisibility(View.GONE);
				} else {
					// The tags stay in place here, so a later showLoading or hideLoading still
					// sees the saved visibilities.
					if (child.getTag(R.id.loadingview) != null) {
						child.setVisibility((Integer) child
								.getTag(R.id.loadingview));
					}
				}
			}
			this.retryListener.onRetry();
		}
	}

	@Override
	public final void showRetry() {
		this.attachLoadingView();

		// Same hiding pass as showLoading, but only the retry button is shown afterwards.
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child == this.loadingView) {
				this.loadingView.setVisibility(View.VISIBLE);
			} else {
				if (child.getTag(R.id.loadingview) == null) {
					child.setTag(R.id.loadingview, child.getVisibility());
				}
				child.setVisibility(View.GONE);
			}
		}
		this.progressBar.setVisibility(View.GONE);
		this.messageView.setVisibility(View.GONE);
		this.retryView.setVisibility(View.VISIBLE);
	}
	

	@Override
	public final void hideLoading() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child == this.loadingView) {
				this.loadingView.setVisibility(View.GONE);
			} else{
				if (child.getTag(R.id.loadingview) != null) {
					child.setVisibility((Integer) child.getTag(R.id.loadingview));
					// Clearing the tag lets the next showLoading record fresh visibilities.
					child.setTag(R.id.loadingview, null);		
				}
			}
		}
	}

	@Override
	public final void setRetryListener(RetryListener listener) {
		this.retryListener = listener;
	}

}
