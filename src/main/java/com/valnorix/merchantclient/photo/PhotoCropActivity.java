/*
 * Shows an image at screen width in a scroll view so the user can choose a square part of a
 * portrait image. That square is written to a new PNG, and its path is returned. onCreate reads
 * only the bounds, fixes them for EXIF rotation and loads a resized copy with Picasso. The crop
 * button starts CropImageTask on a thread behind a progress view. cropImage returns landscape and
 * square images by their original path.
 */
package com.valnorix.merchantclient.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.util.PhotoUtils;
import com.valnorix.merchantclient.views.KeepScaleImageView;
import com.valnorix.merchantclient.views.LoadingController;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**图片裁剪**/
public class PhotoCropActivity extends BaseActivity implements OnClickListener {

	//UI
	View topSpace;
	View bottomShade;
	KeepScaleImageView cropView;
	ScrollView scrollView;

    //Data
	String filePath;
	/**
	 * After onCreate this holds the source bounds, swapped for 90 and 270 degree EXIF rotation, so
	 * the portrait test in cropImage matches the image as shown.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	// 竖图按滚动位置裁成正方形并保存，横图直接返回原路径
	static void cropImage(PhotoCropActivity activity, BitmapFactory.Options options) {
		// scrollRatio is the scrolled share of the view height, and the same share of the rotated
		// bitmap's height becomes the square's top. Example: a 1000x2000 bitmap, a 2160 px view
		// and scrollY 540 give 0.25, so rows 500 to 1499 at full width.
		if (activity.decodeOptions.outHeight > activity.decodeOptions.outWidth) {
			float scrollRatio = activity.scrollView.getScrollY() * 1.0F / activity.cropView.getMeasuredHeight();
			Bitmap bitmap = PhotoUtils.rotateBitmap(options != null
					? BitmapFactory.decodeFile(activity.filePath, options) : BitmapFactory.decodeFile(activity.filePath),
					PhotoUtils.getExifRotation(activity.filePath));
			if (bitmap != null) {
				Bitmap cropped;
				// A decoded bitmap that is not taller than wide is saved whole.
				if (bitmap.getWidth() < bitmap.getHeight()) {
					cropped = Bitmap.createBitmap(bitmap, 0, (int) (bitmap.getHeight() * scrollRatio), bitmap.getWidth(),
							bitmap.getWidth());
					// The source is recycled once the square is cut, since only the copy is saved.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} else {
					cropped = bitmap;
				}
				if (cropped != null) {
					// Names the file by the current time to the second.
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date()) + ".png";
					String path = PhotoUtils.photoDir + fileName;
					PhotoUtils.saveBitmap(path, cropped);
					Intent intent = new Intent();
					intent.putExtra("path", path);
					activity.setResult(RESULT_OK, intent);
				}
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("path", activity.filePath);
			activity.setResult(RESULT_OK, intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photocrop_layout);
		
		scrollView = (ScrollView) findViewById(R.id.crop_scroll);
		decodeOptions = new BitmapFactory.Options();
		cropView = (KeepScaleImageView) findViewById(R.id.photocrop_image);
		
		if(getIntent() != null && getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			// inJustDecodeBounds fills only outWidth and outHeight without decoding pixels.
			decodeOptions.inJustDecodeBounds = true;
			filePath = uri.getPath();
			BitmapFactory.decodeFile(filePath, decodeOptions);
			cropView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int width = AppConstants.screenWidth;
			// The display height keeps the aspect ratio: on a 1080 px screen a 3000x4000 image
			// becomes 1080x1440.
			int height = ((AppConstants.screenWidth * decodeOptions.outHeight) / decodeOptions.outWidth);
			if (!TextUtils.isEmpty(filePath)) {
				Picasso.with(getApplicationContext())
				.load(new File(filePath))
				.skipMemoryCache()
				.resize(width, height)
				.into(cropView);
			}
			int rotation = PhotoUtils.getExifRotation(filePath);
			if (rotation == 90 || rotation == 270) {
				int temp = decodeOptions.outHeight;
				decodeOptions.outHeight = decodeOptions.outWidth;
				decodeOptions.outWidth = temp;
			}
			cropView.setOriginalSize(decodeOptions.outWidth, decodeOptions.outHeight);
		}
		
		topSpace = findViewById(R.id.topspace);
		bottomShade = findViewById(R.id.bottom_shade);
		// Posting defers CropLayoutTask to a later turn of the main thread's message queue, after
		// the views above are found.
		topSpace.post(new CropLayoutTask(PhotoCropActivity.this));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.button_cancel:
				finish();
				break;
			case R.id.button_crop:
				final LoadingController loadingView = (LoadingController) findViewById(R.id.loadingview);
				loadingView.showProgress(getString(R.string.please_wait));
				new Thread(new CropImageTask(PhotoCropActivity.this, loadingView)).start();
				break;
		}
	}
}
