/*
 * Opens the photo grid for the album the user taps, passing along the picker's maxCount,
 * selectPaths and multipleChoice settings, and saves that album's bucket id as the last one
 * chosen.
 */
package com.valnorix.merchantclient.photo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valnorix.merchantclient.UserPrefs;

/**
 * 当用户点击相册列表的Item时，打开相册目录的照片列表
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
     final PhotoAlbumActivity activity;

     AlbumItemClickListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        Intent intent = new Intent(this.activity, PhotoActivity.class);
        PhotoInfo album = this.activity.albumAdapter.getPhotoItem(position);
        // PhotoInfo is Serializable, so the whole album record can travel in the intent under the
        // key "aibum".
        intent.putExtra("aibum", album);
        intent.putExtra("maxCount", this.activity.maxCount);
        intent.putExtra("selectPaths", this.activity.selectPaths);
        intent.putExtra("multipleChoice", this.activity.multipleChoice);
        this.activity.startActivityForResult(intent, 10001);
        // The bucket id is stored as a string, so a later read of lastSelectDir gets text, not a
        // long.
        UserPrefs.putPreference(activity.getApplicationContext(), "lastSelectDir", "" + album.getBucketId());
    }
}
