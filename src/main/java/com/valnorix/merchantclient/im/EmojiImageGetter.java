/*
 * Resolves img source names from Html.fromHtml to emoji drawables. The name is wrapped in square
 * brackets and looked up in IMTextView's key list. The file at the same index in its file list is
 * then loaded from the emoji asset folder. Both image kinds get a square bound of 1.5 times the
 * scaled text size, and unknown names return null.
 */
package com.valnorix.merchantclient.im;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.valnorix.merchantclient.gif.GifDrawable;
import com.valnorix.merchantclient.util.KeyboardUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示表情的逻辑
 */
final class EmojiImageGetter implements Html.ImageGetter {
    final IMTextView view;

    EmojiImageGetter(IMTextView imTextView) {
        view = imTextView;
    }

    @Override
    public final Drawable getDrawable(String source) {
        Drawable drawable = null;
        // Example: the source smile becomes the key [smile].
        String key = "[" + source + "]";
        if (IMTextView.emojiKeys.contains(key)) {
            try {
                int idx = IMTextView.emojiKeys.indexOf(key);
                AssetManager am = null;
                String filename = IMTextView.emojiFiles.get(idx);
                if (filename.endsWith("gif")) {
                    try {
                        am = view.getContext().getResources().getAssets();

                        AssetFileDescriptor afd = am.openFd("emoji/" + filename);
                        drawable = new GifDrawable(afd);

                        int size = (int) (KeyboardUtil.scaleSize(view.getTextSize()) * 1.5);
                        drawable.setBounds(0, 0, size, size);
                    } catch (Exception e) {

                    }
                } else {
                    am = view.getResources().getAssets();
                    InputStream is = am.open("emoji/" + filename);
                    drawable = BitmapDrawable.createFromStream(is, filename);
                    if (is != null) {
                        is.close();
                    }
                    int size = (int) (KeyboardUtil.scaleSize(view.getTextSize()) * 1.5);
                    drawable.setBounds(0, 0, size, size);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return drawable;
    }
}
