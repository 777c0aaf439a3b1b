/*
 * Text view that draws its own text one character at a time, starting a new line at each newline
 * or wherever the next character would pass the measured width. It relies on onMeasure having run
 * first, because onMeasure sets maxWidth, the centring offset and the height from the same
 * wrapping walk that onDraw repeats to place each glyph. Size and colour come from int attributes
 * in its own XML namespace, with the text read from the standard android attribute.
 */
package com.valnorix.merchantclient.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

public class AlignTextView extends com.valnorix.merchantclient.widget.TextView {
	
	private final String xmlNamespace = "http://www.valnorix.com/";
	
	private String text;

	private float textSize;

	private int textColor;

	private float maxWidth;

	private Paint paint = new Paint();

	/**
	 * Cleared in onMeasure when the text is wider than the view; while it is true, onDraw starts
	 * the first line at offsetX to centre it.
	 */
	private boolean fitsInWidth = true;

	private float offsetX = 0;

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		//get the atributes
		textSize = attrs.getAttributeIntValue(xmlNamespace, "textSize", 16);
		textColor = attrs.getAttributeIntValue(xmlNamespace, "textColor", Color.WHITE);
		
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
				.getDisplayMetrics()); // convert SP to current device pixcel
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas) {
		text = getText().toString();
		if (text != null) {
			char[] charArray = text.toCharArray();
			float w = 0;
			int h = 0;
			if (fitsInWidth) {
				w = offsetX;
			}
			for (int i = 0; i < charArray.length; i++) {
				float letterWidth = paint.measureText(charArray, i, 1);
				
				if (charArray[i] == '\n') {
					h++;
					w = 0;
				}else{
	                if (maxWidth - w < letterWidth) {
	                    h++;
	                    w = 0;
	                }
	                canvas.drawText(charArray, i, 1, w, textSize * (h + 1), paint);
	                w += letterWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if(widthMode!=MeasureSpec.AT_MOST && widthMode!=MeasureSpec.EXACTLY){
			// An UNSPECIFIED width falls back to 500 px.
			widthSize = 500;
		}
		text = getText().toString();
		if (text != null) {
			char[] charArray = text.toCharArray();
			float w = 0;
			for (int i = 0; i < charArray.length; i++) {
				w += paint.measureText(charArray, i, 1);
				if (w > widthSize) {
					fitsInWidth = false;
					break;
				}
			}
			if (fitsInWidth) {
				// Centres a single line: a width of 300 and a text width of 120 give an offsetX of
				// 90.
				offsetX = (widthSize - w) / 2f;
			}
		}else{
		    widthSize = 0;
		}
		
		maxWidth = widthSize;
		int retH = 0;
		text = getText().toString();
		if (text != null) {
			char[] charArray = text.toCharArray();
			float w = 0;
			int h = 0;
			for (int i = 0; i < charArray.length; i++) {
				float letterWidth = paint.measureText(charArray, i, 1);
				if (charArray[i] == '\n') {
					h++;
					w = 0;
				}else{
                    if (maxWidth - w < letterWidth) {
                        h++;
                        w = 0;
                    }
				    w += letterWidth;
				}
			}
			// Height is one textSize per line plus 5 px, so 3 lines at 48 px give 149.
			retH = (h+1) * (int)textSize + 5;
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthSize, retH);
		// Centred through the params the parent gave: new params here would replace them and
		// request another layout.
		if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
		}
	}
}
