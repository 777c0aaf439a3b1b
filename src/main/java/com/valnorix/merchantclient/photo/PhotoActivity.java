/*
 * Shows every image of one media-store bucket in a grid and lets the user pick some, returning
 * their file paths to the caller. onCreate reads the bucket and limits from the launching intent,
 * then loads the photo cursor on a background thread while a loading view is shown. The adapter
 * keeps the selection as a map from image id to path. The preview screen opens under request 200,
 * and its checked items replace that selection, either finishing at once or only refreshing the
 * count. Every exit with a selection goes through finishWithPaths, which sets the "selectpath" and
 * "multipleChoice" extras that the album list and the chooser read back.
 */
package com.valnorix.merchantclient.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.photo.PreviewAdapter.PreviewItem;
import com.valnorix.merchantclient.views.LoadingController;
import com.valnorix.merchantclient.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**所选相册下全部相片**/
public class PhotoActivity extends BaseActivity implements OnClickListener {

	// 定义查询的列
	static final String[] PROJECTION = new String[] { Media.DISPLAY_NAME, Media.LATITUDE, Media.LONGITUDE, Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };

	PhotoCursorAdapter adapter;
    GridView photoGrid;
    TextView photoCount;
    PhotoInfo album; // 此activity对应的相册
    int maxCount = 1; // 最大可选数
    boolean multipleChoice = true; // 多选 or 单选
    private String requestId;
	/** 选中的 */
	private ArrayList<String> selectPaths = new ArrayList<String>();
	AdapterView.OnItemClickListener itemClickListener = new PhotoItemClickListener(this);

	// 查询该相册下的全部图片
	static Cursor queryAlbumPhotos(PhotoActivity activity) {
		String condition = Media.BUCKET_ID + " = " + activity.album.getBucketId();
		return Media.query(activity.getContentResolver(), Media.EXTERNAL_CONTENT_URI, PROJECTION, condition, Media.DATE_ADDED + " DESC");
	}

	/**
	 * Static bridge that lets other classes in the package reach the private updateCount.
	 */
	static void refreshCount(PhotoActivity activity, int count) {
		activity.updateCount(count);
	}

	// 提示文件已删除并通知媒体库重新扫描
	static void onPhotoDeleted(PhotoActivity activity, String path) {
		ToastHelper.showToastResId(activity.getApplicationContext(), R.string.photo_file_delete).show();
		Uri imageURI = Uri.parse("file:///" + path);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageURI));
	}

	static void finishWithPath(PhotoActivity activity, String path) {
		activity.finishWithPaths(new String[] { path });
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Missing extras keep the field defaults: at most 1 photo and multiple choice on.
		 // selectPaths and requestId become null when the caller sent none.
		 if(getIntent() != null) {
			 album = (PhotoInfo) getIntent().getExtras().get("aibum");
			 maxCount = getIntent().getIntExtra("maxCount", maxCount);
			 selectPaths = getIntent().getStringArrayListExtra("selectPaths");
			 multipleChoice = getIntent().getBooleanExtra("multipleChoice", multipleChoice);
			 requestId = getIntent().getStringExtra("r");
		 }
	        
	        setContentView(R.layout.activity_photoalbum_gridview);
	        
	        if(!multipleChoice) {
				// 单选的话不显示确认按钮
				findViewById(R.id.photo_control).setVisibility(View.GONE);
			}
	        
	        ((TextView)findViewById(R.id.title)).setText(album.getBucketName());
	        photoCount = (TextView)findViewById(R.id.photo_count);
	        
	        photoGrid = (GridView)findViewById(R.id.photo_gridview);
			// The cursor query runs off the main thread; the loading view is shown first and then
			// handed to the task.
			final LoadingController loading = (LoadingController) findViewById(R.id.loadingview);
			loading.showLoading();
			new Thread(new LoadCursorTask(PhotoActivity.this, loading)).start();
	}
	
	private void updateCount(int count) {
		// Zero hides the counter, but the text is still set.
		if(0 == count) {
			photoCount.setVisibility(View.GONE);
		} else {
			photoCount.setVisibility(View.VISIBLE);
		}
    	photoCount.setText(count+"");
    }
	
	/**
	 * Copies the adapter's paths into an array in the map's iteration order, which a LinkedHashMap
	 * keeps as insertion order. An empty selection gives an empty array.
	 */
	private String[] getSelectedPaths() {
		LinkedHashMap<Long, String> selectedMap = adapter.getSelectedPaths();
		String[] selected = new String[selectedMap.size()];
		Iterator<Long> it = selectedMap.keySet().iterator();
		int i = 0;
		while(it.hasNext()) {
			long id = it.next();
			selected[i++] = selectedMap.get(id);
		}
		return selected;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			// Request 200 is the preview screen. Only items still checked are kept, and an edited
			// copy's path wins over the original. Example: A checked, B unchecked and C checked
			// with an edited path give {A: A's path, C: edited path}.
			case 200:
				ArrayList<PreviewItem> items = data.getParcelableArrayListExtra("items");
				LinkedHashMap<Long, String> newSelecteds = new LinkedHashMap<Long, String>();
				if(null != items && !items.isEmpty()) {
					// 选中
					for (PreviewItem item : items) {
						if (item.checked) {
							String path = TextUtils.isEmpty(item.editedPath) ? item.path : item.editedPath;
							newSelecteds.put(item.id, path);
						}
					}
				}
				
				// A missing "flag" counts as 0, the confirm case, where the new selection is
				// stored and returned at once. Any other value only stores it and refreshes the
				// counter.
				int from = data.getIntExtra("flag", 0);
				if (from == 0) {
					// 确定
					adapter.setSelectedPaths(newSelecteds);
					adapter.notifyDataSetChanged();
					finishWithPaths(getSelectedPaths());
				} else {
					// 预览
					adapter.setSelectedPaths(newSelecteds);
					adapter.notifyDataSetChanged();
					updateCount(adapter.getSelectedCount());
				}
				break;
			}
		}
	}

	@Override
    public void onClick(View v) {
        
        switch(v.getId()) {
            // The "cancel" extra tells PhotoAlbumActivity to close too. btn_back finishes with no
            // data, so the album list stays open.
            case R.id.btn_cancel:
                Intent intent = new Intent();
                intent.putExtra("cancel", true);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
                
            case R.id.btn_back:
                finish();
                break;
                
            case R.id.photo_ok:
            	String[] selectPaths = getSelectedPaths();
            	finishWithPaths(selectPaths);
            	break;
                
            case R.id.photo_preview:
            	// Only a non-empty selection opens the preview; each entry carries its image id
            	// and path, and requestId is passed along.
            	LinkedHashMap<Long, String> selectedMap = adapter.getSelectedPaths();
        		if(null != selectedMap && !selectedMap.isEmpty()) {
        			ArrayList<PreviewItem> previewItems = new ArrayList<PreviewItem>();
        			//预览所有选中图片
        			Iterator<Long> it = selectedMap.keySet().iterator();
        			while (it.hasNext()) {
        				PreviewItem previewitem = new PreviewItem();
        				previewitem.id = it.next();
        				previewitem.path = selectedMap.get(previewitem.id);
        				// Every previewed photo is one of the selection, so it starts checked.
        				previewitem.checked = true;
        				previewItems.add(previewitem);
        			}
        			
            		Intent previewIntent = new Intent(this, PreviewActivity.class);
            		previewIntent.putParcelableArrayListExtra("items", previewItems);
            		previewIntent.putExtra("r", requestId);
            		startActivityForResult(previewIntent, 200);
        		}
            	break;
        }
    }
	
	/**
	 * These extras are read by PhotoAlbumActivity.onActivityResult and by the 102 branch of
	 * PhotoChooseActicity.
	 */
	private void finishWithPaths(String[] selectpaths) {
		Intent intent = new Intent();
		intent.putExtra("selectpath", selectpaths);
		intent.putExtra("multipleChoice", multipleChoice);
		setResult(RESULT_OK, intent);
		finish();
	}
}
