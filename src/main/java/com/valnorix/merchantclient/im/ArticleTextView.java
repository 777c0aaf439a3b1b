/*
 * Text view whose links use its own span type, MyURLSpan, which reads the view's color, underline
 * and clickable fields when drawing and on each tap. Because the spans read those fields live,
 * setLinkColor and setLinkClickable change links already shown, from the next redraw or tap.
 */
package com.valnorix.merchantclient.im;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.util.ProtocolRouter;
import com.valnorix.merchantclient.widget.TextView;

public class ArticleTextView extends TextView {
	private boolean linkClickable = true;
	private boolean linkUnderline = false;
	private int linkColor = getResources().getColor(R.color.link_color);
	
	public ArticleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Copies the text, strips every span, then re-adds only the URL ranges as MyURLSpan, so bold,
	 * color or other spans in the input are dropped.
	 */
	public final void setTextWithLinks(Spanned text) {
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableStringBuilder buffer = new SpannableStringBuilder(text);
        buffer.clearSpans();
        for (URLSpan span : currentSpans) {
            final int end = text.getSpanEnd(span);
            final int start = text.getSpanStart(span);
            MyURLSpan clickableSpan = new MyURLSpan(span.getURL());
            // EXCLUSIVE_INCLUSIVE lets characters inserted at a link's end extend the link.
            buffer.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(buffer);
    }
	
	public final void setLinkColor(int color) {
        linkColor = color;
        // Setting a color also turns underlining back off.
        linkUnderline = false;
    }
	
	public final void setLinkClickable(boolean clickable) {
        linkClickable = clickable;
	}
	
	protected class MyURLSpan extends URLSpan {

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            // An empty URL, or a clickable flag set to false, makes the tap do nothing.
            if (!TextUtils.isEmpty(url) && linkClickable) {
                ProtocolRouter.route(url, getContext());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(linkUnderline);
            ds.setColor(linkColor);
        }
    }
}
