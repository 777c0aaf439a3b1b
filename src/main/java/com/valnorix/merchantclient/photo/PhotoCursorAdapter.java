/*
 * Feeds a photo grid from a media cursor, turning each row into a PhotoInfo and drawing it as a
 * PhotoGridItem thumbnail with a check box. Selection is kept apart from the cursor in an
 * insertion-ordered map from photo id to file path, which click handlers change through
 * addSelected and removeSelected and which bindView reads to restore each recycled cell's check
 * state.
 */
package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 显示SD卡相册照片
 */
public class PhotoCursorAdapter extends CursorAdapter {
    protected Context context;
    private boolean showCheckBoxes = true;
    /**
     * Insertion order means getSelectedPaths gives paths in the order the user picked them.
     */
    private LinkedHashMap<Long, String> selectedPaths = new LinkedHashMap<Long, String>();

    @Override
    public Object getItem(int i) { return getPhotoItem(i); }

    public PhotoCursorAdapter(Context context, Cursor cursor, boolean showCheckBoxes) {
        // The third argument asks CursorAdapter to requery automatically when the data changes.
        super(context, cursor, true);
        this.context = context;
        this.showCheckBoxes = showCheckBoxes;
    }

    public final void setSelectedPaths(LinkedHashMap<Long, String> paths) {
        // When a different map is passed, the old one is emptied first; a null then leaves the
        // adapter with that emptied map, while a non-null map is adopted as is, so later adds and
        // removes change the caller's map.
        if (paths != this.selectedPaths) this.selectedPaths.clear();
        if (paths != null) this.selectedPaths = paths;
    }

    public final void addSelected(Long id, String path) {
        this.selectedPaths.put(id, path);
    }

    public final void removeSelected(Long id) { this.selectedPaths.remove(id); }

    public final boolean isSelected(Long id) {
        return this.selectedPaths.containsKey(id);
    }

    public final int getSelectedCount() {
        return this.selectedPaths.size();
    }

    public final LinkedHashMap<Long, String> getSelectedPaths() {
        return this.selectedPaths;
    }

    public final PhotoInfo getPhotoItem(int i) {
        // super.getItem moves the cursor to position i and returns it, so the row read is that
        // position's.
        return this.buildPhotoItem((Cursor)super.getItem(i));
    }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        PhotoGridItem photogriditem = new PhotoGridItem(context);
        photogriditem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        return photogriditem;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        PhotoGridItem photogriditem = (PhotoGridItem)v;
        PhotoInfo photoitem = buildPhotoItem(c);
        ImageView imageview = (ImageView)photogriditem.findViewById(R.id.photo_img_view);
        if(photoitem != null && !TextUtils.isEmpty(photoitem.getPath())) {
            int px = KeyboardUtil.dpToPx(this.context, 100);
            Picasso.with(context).load(new File(photoitem.getPath())).skipMemoryCache().resize(px, px).centerCrop().into(imageview);    
        }
        // Cells are recycled, so the check state is set on every bind instead of being left over
        // from an earlier row.
        photogriditem.setChecked(isSelected(photoitem.getId()));
        if(showCheckBoxes) {
            photogriditem.showCheckBox();
        } else {
            photogriditem.hideCheckBox();
        }
    }

    /**
     * The cursor must carry the _id, bucket_display_name, _data and bucket_id columns; count is
     * not filled in here.
     */
    protected PhotoInfo buildPhotoItem(Cursor cursor) {
        PhotoInfo albumitem = new PhotoInfo();
        albumitem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        albumitem.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
        albumitem.setPath(cursor.getString(cursor.getColumnIndex("_data")));
        albumitem.setBucketId(cursor.getLong(cursor.getColumnIndex("bucket_id")));
        return albumitem;
    }
}
