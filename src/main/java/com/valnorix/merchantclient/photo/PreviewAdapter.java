package com.valnorix.merchantclient.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valnorix.merchantclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the preview screen: one preview_item page per item, tagged with its item so a single
 * page can be found and reloaded, showing the edited copy when there is one.
 */
public final class PreviewAdapter extends PagerAdapter {
    final PreviewActivity activity;
    private ArrayList<PreviewItem> items = new ArrayList<PreviewItem>();

    PreviewAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    /** A null list shows no pages; the list is copied into a mutable ArrayList. */
    final void setItems(List<PreviewItem> list) {
        items = list == null ? new ArrayList<PreviewItem>() : new ArrayList<PreviewItem>(list);
        notifyDataSetChanged();
    }

    final List<PreviewItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PreviewItem item = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.preview_item, container, false);
        page.setTag(item);
        loadImage((ImageView) page.findViewById(R.id.img_view),
                TextUtils.isEmpty(item.editedPath) ? item.path : item.editedPath);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after a delete, so positions are never kept. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    final void loadImage(ImageView imageView, String path) {
        if (imageView != null && !TextUtils.isEmpty(path)) {
            Picasso.with(activity).load(new File(path)).skipMemoryCache().fit().centerInside().into(imageView);
        }
    }

    /**
     * One previewed photo: media id, file path, title, whether it is checked, and the path of a
     * filtered copy. The parcel carries path, title, checked, id and the filtered copy's path
     * (PreviewItemCreator's order).
     */
    public static class PreviewItem implements Parcelable {
        public static final Parcelable.Creator CREATOR = new PreviewItemCreator();
        public long id;
        public String path;
        public String title;
        public boolean checked;
        public String editedPath;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(title);
            dest.writeInt(checked ? 1 : 0);
            dest.writeLong(id);
            dest.writeString(editedPath);
        }
    }
}
