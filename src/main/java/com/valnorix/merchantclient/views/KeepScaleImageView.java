/*
 * ImageView that keeps the aspect ratio given through setOriginalSize by deriving one measured
 * side from the other.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KeepScaleImageView extends ImageView {
	private boolean scaleByHeight = false;
	private int imageWidth;
	private int imageHeight;
	
	public KeepScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Until both sizes are positive, the superclass measurement stands, which also avoids
		// dividing by zero.
		if(imageHeight > 0 && imageWidth > 0){
			if(scaleByHeight){
				int height = getMeasuredHeight();
				setMeasuredDimension(imageWidth * height / imageHeight, height);
			}else{
				int width = getMeasuredWidth();
				// An original of 400x300 and a measured width of 200 give a height of 300*200/400
				// = 150; integer division rounds down.
				setMeasuredDimension(width, imageHeight * width / imageWidth);
			}
		}
	}
	
	public final void setOriginalSize(int width, int height){
		imageWidth = width;
		imageHeight = height;
		requestLayout();
	}
}
