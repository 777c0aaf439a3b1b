/*
 * Abstract base for screens that get one image from the camera or an album and deliver its final
 * file path to the subclass through onPhotoPath. On the way the image can pass through cropping
 * and an effects screen. Each step is a child activity, told apart by request code: 101 camera,
 * 102 album, 103 preview, 104 effects filter, 105 crop. The flags forceCrop, cropMode and
 * allowFilter pick the route in onActivityResult. picPath carries the working file between steps
 * and across recreation. Subclasses also get onDialogDismissed when the source dialog closes.
 */
package com.valnorix.merchantclient.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.adapter.StringListAdapter;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;
import com.valnorix.merchantclient.photo.PreviewAdapter.PreviewItem;
import com.valnorix.merchantclient.util.DataCache;
import com.valnorix.merchantclient.util.PhotoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**相册选择，支持从相册和摄像头添加图片**/
public abstract class PhotoChooseActicity extends BaseActivity {

	/**
	 * Set after a camera result that carried its own path while filtering is allowed; it sends
	 * that photo to cropping.
	 */
	private boolean forceCrop = false;
	/**
	 * Set whenever the source dialog is shown. It sends album picks to cropping and makes the crop
	 * result get saved and delivered.
	 */
	private boolean cropMode = false;
	/**
	 * Each use of the effects screen also requires debugEnabled and API level 8 (FROYO) or later.
	 */
	private boolean allowFilter = true; // 是否允许启动图片特效处理Activity
	public String requestId;
	/**
	 * Path of the current image. It is chosen before the camera starts, so it is known even if the
	 * camera returns nothing, and onSaveInstanceState keeps it.
	 */
	String picPath;
	Dialog dialog;
	DismissListener dismissListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Clears all three flags, allowFilter included. Until the dialog sets cropMode again, camera
	 * and album results go straight to onPhotoPath.
	 */
	public final void resetFlags() {
		forceCrop = false;
		cropMode = false;
		allowFilter = false;
	}

	/**
	 * The target path is stored before launching so the 101 result can fall back on it. Any
	 * failure is only printed, and no camera starts.
	 */
	public final void startCamera() {
		try {
			picPath = newPhotoPath();
			Intent intent = createCameraIntent(picPath);
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the preview under request 103 in mode 1, starting at the given position in items.
	 */
	public final void openPreview(int position, ArrayList<PreviewItem> items, String requestId) {
		Intent previewIntent = new Intent(this, PreviewActivity.class);
		previewIntent.putExtra("mode", 1);
		previewIntent.putExtra("items", items);
		previewIntent.putExtra("position", position);
		previewIntent.putExtra("r", requestId);
		startActivityForResult(previewIntent, 103);
	}
	
	public final void showPhotoChooser() {
		showChooseDialog(getString(R.string.text_chooce_photo));
	}
	
	public final void showPhotoChooserWithCrop() {
		showChooseDialog(getString(R.string.text_chooce_photo));
	}
	
	/**
	 * Any earlier dialog loses its dismiss listener before it is dismissed, so replacing it does
	 * not fire onDialogDismissed. The first entry starts checked, and taps go to
	 * PhotoChooseDialogListener.
	 */
	private void showChooseDialog(String title) {
		cropMode = true;
		Context dialogContext = new ContextThemeWrapper(PhotoChooseActicity.this, android.R.style.Theme_Light);
		ArrayList<String> infoList = new ArrayList<String>();
		infoList.add(getString(R.string.text_photogrash));
		infoList.add(getString(R.string.text_chooce_from_album));
		StringListAdapter adapter = new StringListAdapter(dialogContext, infoList);
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoChooseActicity.this).setTitle(title).setSingleChoiceItems(adapter, 0, new PhotoChooseDialogListener(PhotoChooseActicity.this));
		if(dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		dialog = builder.create();
		dismissListener = new PhotoChooseActicity.DismissListener();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && 101 == requestCode) { // take photo
			// A path returned by the camera screen replaces the planned one, and with filtering
			// allowed it forces cropping.
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("path"))) {
				picPath = data.getStringExtra("path");
				if (allowFilter) {
					forceCrop = true;
					cropMode = true;
				}
			}
			String path = picPath;
			// The scan broadcast lets the media store index the new photo.
			if (!TextUtils.isEmpty(path)) {
				final Uri imageURI = Uri.parse("file:///" + path);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageURI));
			}
			if (forceCrop) {
				Intent cropIntent = createCropIntent(picPath);
				startActivityForResult(cropIntent, 105);
			} else {
				if(TextUtils.isEmpty(picPath)) return;
				if(allowFilter && ValnorixApplication.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					Intent filterIntent = createFilterIntent(picPath);
					startActivityForResult(filterIntent, 104);
				} else {
					onPhotoPath(picPath);
				}
			}
		} else if (RESULT_OK == resultCode && 102 == requestCode) { // choose from album
			// Only a single-choice result with at least one path goes on. Its first path goes to
			// cropping when a crop flag is set; otherwise it goes to the effects screen or to
			// onPhotoPath.
			boolean multipleChoice = data.getBooleanExtra("multipleChoice", true);
			String[] selecteds = data.getStringArrayExtra("selectpath");
			if (selecteds != null) {
				if (!multipleChoice) {
					// 单选
					if (0 == selecteds.length) {
						return;
					}
					String path = selecteds[0];
					if (!forceCrop && !cropMode) {
						if(allowFilter && ValnorixApplication.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							// picPath is updated here so the 104 result can fall back on this
							// path.
							picPath = path;
							Intent filterIntent = createFilterIntent(path);
							startActivityForResult(filterIntent, 104);
						} else {
							onPhotoPath(path);
						}
					} else {
						Intent cropintent = createCropIntent(path);
						startActivityForResult(cropintent, 105);
					}
				}
			} else {
				// Without the "selectpath" extra, the result's data URI is resolved to a file path
				// instead; a URI that cannot be resolved delivers nothing.
				if (data.getData() != null) {
					String path = getPathFromUri(data.getData());
					if (!TextUtils.isEmpty(path)) {
						if (!forceCrop && !cropMode) {
							onPhotoPath(path);
						} else {
							Intent cropIntent = createCropIntent(path);
							startActivityForResult(cropIntent, 105);
						}
					}
				}
			}
		} else if (RESULT_OK == resultCode && 103 == requestCode) {
			ArrayList<PreviewItem> items = data.getParcelableArrayListExtra("items");
			List<String> selNames = new ArrayList<String>();
			if(null != items && !items.isEmpty()) {
				// 选中
				for (PreviewItem item : items) {
					if (item.checked) {
						String path = TextUtils.isEmpty(item.editedPath) ? item.path : item.editedPath;
						selNames.add(path);
					}
				}
			}
			selNames.toArray(new String[selNames.size()]);
		} else if (RESULT_OK == resultCode && 104 == requestCode) {
			if(null != data) {
				// The output URI is preferred over the source URI, and the model is cached under
				// the resolved path. picPath is the fallback when no path resolves or no data came
				// back.
				ImageEffectTransferModel model = data.getParcelableExtra("ImageEffectTransferModel");
				Uri uri = model.outputUri != null? model.outputUri : model.sourceUri;
				if(uri != null) {
					String path = getPathFromUri(uri);
					DataCache.effectCache.put(path, model);
					if(!TextUtils.isEmpty(path)) {
						onPhotoPath(path);
					} else {
						onPhotoPath(picPath);
					}
				} else {
					onPhotoPath(picPath);
				}
			} else {
				onPhotoPath(picPath);
			}
		} else if (RESULT_OK == resultCode && 105 == requestCode) {
			// PhotoCropActivity returns only a "path" extra. In crop mode, a missing path with a
			// "data" bitmap is written to photoDir as a PNG named yyyyMMddHHmmss.png from the
			// current time.
			Bitmap photo = data.getParcelableExtra("data");
			String path = data.getStringExtra("path");
			if (cropMode) {
				if (TextUtils.isEmpty(path)) {
					photo = Bitmap.createBitmap(photo);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
					String date = formatter.format(new Date());
					String fileName = date + ".png";
					path = PhotoUtils.photoDir + fileName;
					PhotoUtils.saveBitmap(path, photo);
				}
				if (!TextUtils.isEmpty(path)) {
					if(allowFilter && ValnorixApplication.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						Intent filterIntent = createFilterIntent(path);
						startActivityForResult(filterIntent, 104);
					} else {
						onPhotoPath(path);
					}
				}
			} else {
				// Outside crop mode, a path is delivered only when no bitmap came with it.
				if (photo == null && !TextUtils.isEmpty(path)) {
					onPhotoPath(path);
				}
			}
		}
	}

	/**
	 * Album picking through this intent is always single choice with at most one photo.
	 */
	public final Intent createAlbumIntent() {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		intent.putExtra("r", requestId);
		intent.putExtra("multipleChoice", false);
		intent.putExtra("maxCount", 1);
		return intent;
	}

	public final Intent createCameraIntent(String path) {
		Intent cameraIntent = new Intent(this, CameraActivity.class);
		cameraIntent.putExtra("path", path);
		return cameraIntent;
	}

	private Intent createFilterIntent(String path) {
		Intent filterIntent = new Intent(PhotoChooseActicity.this, ImageFilterActivity.class);
		Uri imageUri = Uri.fromFile(new File(path));
		filterIntent.setData(imageUri);
		filterIntent.putExtra("r", requestId);
		return filterIntent;
	}
	
	private Intent createCropIntent(String path) {
		Intent cropIntent = new Intent(PhotoChooseActicity.this, PhotoCropActivity.class);
		Uri imageUri = Uri.fromFile(new File(path));
		cropIntent.setDataAndType(imageUri, "image/*");
		return cropIntent;
	}
	
	/**
	 * Names the photo by the current epoch milliseconds; 1234 ms gives photoDir + "/1234.jpeg".
	 */
	static String newPhotoPath() {
		return PhotoUtils.photoDir + "/" + new Date().getTime() + ".jpeg";
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(!TextUtils.isEmpty(picPath)) {
			outState.putString("picPath", picPath);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String temp = savedInstanceState.getString("picPath");
		if(!TextUtils.isEmpty(temp)) {
			picPath = savedInstanceState.getString("picPath");
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Content URIs take two queries: the second matches MediaStore's _ID and reads its DATA
	 * column. File URIs give their path, and any other scheme or a null URI gives null.
	 */
	private String getPathFromUri(Uri imageUri) {
		String path = null;
		if (null != imageUri) {
			// Column 0 of the first row is taken as an id. From "image:42" this takes "42".
			// Without a ':', lastIndexOf gives -1, so the whole value is used. A row not found
			// leaves the path null.
			if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
				Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
				String document_id = cursor.moveToFirst() ? cursor.getString(0) : "";
				String id = document_id.substring(document_id.lastIndexOf(":") + 1);
				cursor.close();
				
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { id }, null);
				if (cursor.moveToFirst()) path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				
			} else if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
				path = imageUri.getPath();
			}
		}
		return path;
	}
	
	/**
	 * dialog关闭完成后的回调
	 */
	abstract void onDialogDismissed();
	
	/**
	 * 获取到图片路径回调
	 */
	abstract void onPhotoPath(String path);
	
	/**
	 * Calls onDialogDismissed on each dismissal while cancelled stays true.
	 */
	final class DismissListener implements DialogInterface.OnDismissListener {
		boolean cancelled = true;

		private DismissListener() {
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			if (cancelled)
				onDialogDismissed();
		}
	}
}
