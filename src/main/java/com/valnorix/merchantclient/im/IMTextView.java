/*
 * Chat text view that turns message text into spans with inline emoji images and clickable links.
 * A static table of bracketed emoji keys and file names is loaded once from the assets when the
 * class loads. setText escapes plain text, swaps known [key] tokens for img tags, parses the
 * result with EmojiImageGetter, and rebuilds URL spans as MyURLSpan. LinkMovementMethod, set in
 * the constructor, delivers taps to those spans.
 */
package com.valnorix.merchantclient.im;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnorix.merchantclient.ValnorixApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMTextView extends ArticleTextView {
	public static List<String> emojiKeys = new ArrayList<String>();
	public static List<String> emojiFiles = new ArrayList<String>();
	public static List<String> largeEmojiKeys = new ArrayList<String>();
	public static List<String> largeEmojiFiles = new ArrayList<String>();
	
	static {
		// Runs after the list initializers above, because static initializers execute in textual
		// order.
		loadEmojiList(emojiKeys, emojiFiles);
	}

	public IMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void loadEmojiList(List<String> keys, List<String> files) {
		try {
			InputStream stream = ValnorixApplication.getInstance().getAssets().open("emoji/emojilist");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			String[] params;
			while ((line = reader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					params = line.split(",");
					// Lines without exactly one comma are skipped. A repeated key drops the
					// earlier entry, so the last line wins and its pair moves to the end.
					if (params.length == 2) {
						String name = "[" + params[0] + "]";
						String file = params[1];
						if (keys.contains(name)) {
							int pos = keys.indexOf(name);
							keys.remove(pos);
							files.remove(pos);
						}
						keys.add(name);
						files.add(file);
						
						//分拣出超过100的表情
						String number = file.replace(".gif", "").replace(".png", "");
	                    try {
	                        int num = Integer.parseInt(number);
	                        // Names are reduced to their number, so 105.gif gives 105 and also
	                        // enters the large lists. A non-numeric name throws, is printed, and
	                        // stays only in the main lists.
	                        if (num >= 100) {
                                if (largeEmojiKeys.contains(name)) {
                                    int pos = largeEmojiKeys.indexOf(name);
                                    largeEmojiKeys.remove(pos);
                                    largeEmojiFiles.remove(pos);
                                }
                                largeEmojiKeys.add(name);
                                largeEmojiFiles.add(file);
	                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}
			}
			reader.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(keys != null)
			emojiKeys = keys;
		if(files != null)
			emojiFiles = files;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Redraws again 300 ms after every draw, for as long as the view keeps drawing.
		postInvalidateDelayed(300);
	}

	@Override
	public void setText(CharSequence source, TextView.BufferType type) {
		String text = source.toString();
		// Text containing href is taken as HTML as it is. Anything else is escaped, and its spaces
		// become non-breaking, so fromHtml neither parses nor collapses them.
		if (!text.contains("href")) {
			text = TextUtils.htmlEncode(text).replace(" ", "&nbsp;");
		}
		Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		while (m.find()) {
			String s = m.group();
			if (emojiKeys.contains(s)) {
				// Replaces every occurrence of a known token, so [abc] becomes <img src='abc'>;
				// unknown bracketed text stays literal.
				text = text.replace(s, "<img src='" + s.substring(1, s.length() - 1) + "'>");
			}
		}
		
		//让对方发的包含链接的文本可点击
		setLinkClickable(true);

		Spanned htmlText = Html.fromHtml(text, new EmojiImageGetter(this), null);
		SpannableStringBuilder builder = new SpannableStringBuilder(htmlText);
		builder.clearSpans();
		// Only CharacterStyle spans survive, which includes the image spans fromHtml creates. URL
		// spans are swapped for MyURLSpan so taps follow the clickable flag.
		for (Object span : htmlText.getSpans(0, htmlText.length(), CharacterStyle.class)) {
			if (span instanceof URLSpan) {
				URLSpan urlSpan = (URLSpan) span;
				MyURLSpan clickableSpan = new MyURLSpan(urlSpan.getURL());
	            builder.setSpan(clickableSpan, htmlText.getSpanStart(span), htmlText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(span, htmlText.getSpanStart(span), htmlText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		super.setText(builder, TextView.BufferType.SPANNABLE);
	}
}
