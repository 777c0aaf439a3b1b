/*
 * LinearLayout with the same loading and retry behaviour as LoadingWrapperFrame. showLoading and
 * showRetry put an inflated loading view first among the children and set every other child GONE,
 * saving its earlier visibility in the R.id.loadingview tag for hideLoading to restore. The
 * progress overlay calls are not supported here and only log an error.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.merchantclient.R;

class LoadingWrapperLinear extends LinearLayout implements View.OnClickListener,
		LoadingController {

	/**
	 * Inflated once; each attach removes the view and re-adds it at index 0, so it is always the
	 * first child in layout order.
	 */
	private View loadingView;
	private ProgressBar progressBar;
	private TextView messageView;
	private LinearLayout retryView;
	private RetryListener retryListener;

	public LoadingWrapperLinear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingWrapperLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void attachLoadingView() {
		if (loadingView == null) {
			loadingView = inflate(getContext(), R.layout.loading_view,null);
			loadingView.setVisibility(View.GONE);
			LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loadingView.setLayoutParams(params);
		} else {
			// addView throws if the view still has a parent, so an attached copy is removed before
			// it is put back at index 0.
			if (this.indexOfChild(loadingView) >= 0) {
				this.removeView(loadingView);
			}
		}
		
		this.addView(loadingView,0);
		
		// These are found inside the loading view, the first child, because findViewById walks the
		// children in order.
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.loading_progress);
		this.messageView = (TextView) this.findViewById(R.id.loading_msg);
		this.retryView = (LinearLayout) this.findViewById(R.id.loading_retry);
		this.retryView.setOnClickListener(this);
	}

	@Override
	public final void showLoading() {
		this.attachLoadingView();
		
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child == this.loadingView) {
				this.loadingView.setVisibility(View.VISIBLE);
			} else {
				// The tag is written only when absent, so repeating showLoading or showRetry keeps
				// the first saved visibility rather than GONE.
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
		// Acts only while a listener is set and the retry button is actually on screen.
		if (this.retryListener != null && this.retryView.isShown()) {
			
			for (int i = 0; i < this.getChildCount(); i++) {
				View child = this.getChildAt(i);
				if (child == this.loadingView) {
					this.loadingView.setVisibility(View.GONE);
				} else {
					// Visibilities are restored but the tags are kept, so hideLoading after a
					// retry still finds them.
					if (child.getTag(R.id.loadingview) != null) {
						child.setVisibility((Integer) child.getTag(R.id.loadingview));
					}
				}
			}
			
			this.retryListener.onRetry();
		}
	}

	@Override
	public final void showRetry() {
		this.attachLoadingView();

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
		// Unlike showLoading, this hides the spinner and the message and shows only the retry
		// button.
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
					// Cleared so that the next hide records the children's state afresh.
					child.setTag(R.id.loadingview, null);		
				}
			}
		}
	}

	@Override
	public final void setRetryListener(RetryListener listener) {
		this.retryListener = listener;
	}

	@Override
	public final void showProgress(String msg) {
		Log.e("LoadingWrapperLayout", "LoadingWrapperLinear do not support showProgressLayer");
	}

	@Override
	public final void showProgressDefault() {
		// Delegates to showProgress, so it logs the same error.
		showProgress("");
	}

	@Override
	public final void hideProgress() {
		Log.e("LoadingWrapperLayout", "LoadingWrapperLinear do not support hideProgressLayer");
	}
}
