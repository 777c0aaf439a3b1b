/*
 * Lists photo albums from a media cursor, showing a cover image and a "name ( count )" label for
 * each row. Each count comes from a second media query by bucket id in buildPhotoItem, so binding
 * a row runs one extra query.
 */
package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.util.KeyboardUtil;
import com.valnorix.merchantclient.widget.TextView;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 相册展示的列表Adapter
 */
public final class PhotoAlbumAdapter extends PhotoCursorAdapter {

	public PhotoAlbumAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each row view stores a holder as its tag, so bindView can reach the image and name views
		// without looking them up again.
		View view = View.inflate(context, R.layout.photoalbum_item, null);
		AlbumViewHolder holder = new AlbumViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.photoalbum_item_image);
		holder.nameView = (TextView) view.findViewById(R.id.photoalbum_item_name);
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
		//bind view
		PhotoInfo item = buildPhotoItem(cursor);
		// Clearing first stops a reused row from showing the previous album's picture while
		// Picasso loads the new one.
		holder.imageView.setImageBitmap(null);
		if (item != null && !TextUtils.isEmpty(item.getPath())) {
			int size = KeyboardUtil.dipToPx(this.context, 150);
			// The cover is resized and centre-cropped to a square of 150 dp, skipping Picasso's
			// memory cache.
			Picasso.with(context).load(new File(item.getPath())).skipMemoryCache().resize(size, size).centerCrop().into(holder.imageView);
		}
		holder.nameView.setText(item.getBucketName() + " ( " + item.getCount() + " )");
	}
	
	/**
	 * 重写方法，增加查询对应照片数量功能
	 * @see com.valnorix.merchantclient.photo.PhotoCursorAdapter#buildPhotoItem(android.database.Cursor)
	 */
	@Override
	protected final PhotoInfo buildPhotoItem(Cursor cursor) {
		PhotoInfo ret = super.buildPhotoItem(cursor);
		// The bucket id is placed straight into the selection text, for example "bucket_id =
		// 12345".
		String selection = MediaStore.Images.Media.BUCKET_ID + " =  " +ret.getBucketId();
		// Only the number of rows is used, so the null projection just returns all columns.
		Cursor c = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null);
		int count = 0;
		if (c != null) {
			// If the query returns a null cursor, the count stays 0.
			count = c.getCount();
			c.close();
		}
		ret.setCount(count);
		return ret;
	}
	
	/**
	 * Holds a row's cover image view and album name view.
	 */
	static final class AlbumViewHolder {
		ImageView imageView;
		TextView nameView;
	}
}
