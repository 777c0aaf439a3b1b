/*
 * Feeds an emoji grid. Each cell shows an image from the app's emoji asset folder, and the item
 * value is the matching emoji text. Texts and files are parallel lists matched by position, and
 * the text list sets the count. Cells are square, sized from the screen width and the grid's
 * columns, and GIF files are shown stopped.
 */
package com.valnorix.merchantclient.im;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.gif.GifDrawable;
import com.valnorix.merchantclient.views.KeepScaleImageView;
import com.valnorix.merchantclient.views.MlsGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class EmojiAdapter extends BaseAdapter {
    private Context context;
    /**
     * Parallel to emojiTexts, and each entry is a file name under the emoji folder. It needs at
     * least as many entries as emojiTexts, because getView indexes both lists by the same
     * position.
     */
    private List<String> emojiFiles = new ArrayList<String>();
    private List<String> emojiTexts = new ArrayList<String>();

    @Override
    public final Object getItem(int position) {
        return getEmojiText(position);
    }

    /**
     * A null list keeps the empty default. A non-null list is stored by reference, so later
     * changes to it show up here.
     */
    public EmojiAdapter(Activity activity, List<String> texts, List<String> files) {
        context = activity;
        if (texts != null) {
            emojiTexts = texts;
        }
        if (files != null) {
            emojiFiles = files;
        }
    }

    @Override
    public final int getCount() {
        return emojiTexts.size();
    }

    public final String getEmojiText(int position) {
        return emojiTexts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, but it is replaced by the tagged holder when a view
        // is recycled.
        EmojiViewHolder holder = new EmojiViewHolder();
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.im_emoji_item_layout, null);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

            // 每个表情占一格正方形
            MlsGridView gridView = (MlsGridView) parent;
            // The parent must be an MlsGridView or the cast fails. Example: a 720-pixel screen
            // with 10 pixels of padding on each side and 7 columns gives (720 - 20) / 7 = 100
            // pixels per side, and integer division drops any remainder.
            int width = (AppConstants.screenWidth - gridView.getPaddingLeft() - gridView
                    .getPaddingRight()) / gridView.getNumColumns();
            layoutParams.width = width;
            layoutParams.height = width;

            convertView.setLayoutParams(layoutParams);

            holder.icon = (KeepScaleImageView) convertView.findViewById(R.id.emoji_icon);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        try {
            String filename = emojiFiles.get(position);
            // Only the end of the name is tested, so any name ending in gif takes the GIF path,
            // with or without a dot.
            if (filename.endsWith("gif")) {
                AssetFileDescriptor assetFileDescriptor = context.getResources().getAssets()
                        .openFd("emoji/" + filename);
                GifDrawable gifFromAssets = new GifDrawable(assetFileDescriptor);
                // The GIF is stopped so it does not animate inside the grid.
                gifFromAssets.stop();
                holder.icon.setImageDrawable(gifFromAssets);
            } else {
                InputStream ims = context.getAssets().open("emoji/" + filename);
                Drawable drawable = BitmapDrawable.createFromStream(ims, null);
                holder.icon.setImageDrawable(drawable);
                if (ims != null) {
                    ims.close();
                }
            }
            holder.icon.setOriginalSize(1, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return convertView;
    }

    static final class EmojiViewHolder {
        KeepScaleImageView icon;
    }

}
