/*
 * Lists image albums and forwards the chosen album to PhotoActivity. It then merges that screen's
 * picks with the paths passed in and hands the result back. onCreate reads the same limits
 * PhotoActivity uses. On a fresh start it reopens the album remembered under "lastSelectDir", and
 * the album list then loads on a background thread. Results from the child come back through
 * onActivityResult whatever the request code.
 */
package com.valnorix.merchantclient.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.views.LoadingController;

import java.util.ArrayList;

/**相册列表**/
public class PhotoAlbumActivity extends BaseActivity implements OnClickListener {

	// 定义查询的列
	static final String[] PROJECTION = new String[] { Media.DISPLAY_NAME, Media.LATITUDE, Media.LONGITUDE, Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };

	PhotoAlbumAdapter albumAdapter;
    GridView albumGrid;
    int maxCount = 1; // 最大可选数
	/** 选中的 */
	ArrayList<String> selectPaths = new ArrayList<String>();
	boolean multipleChoice = true; // 多选 or 单选
    private String requestId;
	AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

	// 按相册分组查询
	static Cursor queryAlbums(Context context) {
		return Media.query(context.getContentResolver(), Media.EXTERNAL_CONTENT_URI,
				PROJECTION, " 1=1 ) group by ( bucket_display_name", null, Media.DATE_MODIFIED + " DESC");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		//取出参数
		if(getIntent() != null) {
			maxCount = getIntent().getIntExtra("maxCount", maxCount);
			selectPaths = getIntent().getStringArrayListExtra("selectPaths");
			multipleChoice = getIntent().getBooleanExtra("multipleChoice", multipleChoice);
			requestId = getIntent().getStringExtra("r");
		}
		
		//初始化数据
		albumGrid = (GridView)findViewById(R.id.album_gridview);
		final LoadingController loading = (LoadingController) findViewById(R.id.photo_album_wrapper);
        loading.showLoading();

        //默认跳转到上一次选择相册
        String lastSelectDir = UserPrefs.getPreference(getApplicationContext(), "lastSelectDir");
        PhotoInfo photoInfo = null;
        // savedInstanceState is null only on a fresh start, so a recreated screen does not open
        // the album again. This query runs on the main thread and keeps only the first row.
        if(!TextUtils.isEmpty(lastSelectDir) && savedInstanceState==null) {
            // With a stored id of 123 the selection reads "bucket_id = 123 ) group by (
            // bucket_display_name", using the same parenthesis trick as queryAlbums.
            String condition = Media.BUCKET_ID+" = " +lastSelectDir+" ) group by ( "+ Media.BUCKET_DISPLAY_NAME;
            Cursor cursor = Media.query(
                    getContentResolver(),
                    Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    condition,
                    null,
                    Media.DATE_MODIFIED +" DESC");
            if(cursor != null && cursor.moveToNext()) {
                photoInfo = new PhotoInfo();
                photoInfo.setId(cursor.getLong(cursor.getColumnIndex(Media._ID)));
                photoInfo.setBucketName(cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                photoInfo.setPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
                photoInfo.setBucketId(cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID)));
            }
            if(cursor != null) cursor.close();
            if(photoInfo != null) {
                // The extras this screen received are forwarded, with "aibum" holding the album.
                // Request 10001 is not checked on return.
                Intent chooseIntent = new Intent(this, PhotoActivity.class);
                chooseIntent.putExtra("aibum", photoInfo);
                chooseIntent.putExtra("maxCount", maxCount);
                chooseIntent.putExtra("selectPaths", selectPaths);
                chooseIntent.putExtra("multipleChoice", multipleChoice);
                chooseIntent.putExtra("r", requestId);
                startActivityForResult(chooseIntent, 10001);
            }
        }
        // The album list loads even when the remembered album was opened, so it is there when the
        // user backs out of PhotoActivity.
        new Thread(new LoadAlbumsTask(this, loading)).start();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK == resultCode) {
			
			//拼接最终的选中列表
			if(selectPaths == null) {
				selectPaths = new ArrayList<String>();
			}
			String[] subSelectPaths = data.getStringArrayExtra("selectpath");
			if (null != subSelectPaths) {
				for (int i = 0; i < subSelectPaths.length; i++) {
					selectPaths.add(subSelectPaths[i]);
				}
			}
			String[] selectPathslist = new String[selectPaths.size()];
			selectPaths.toArray(selectPathslist);
			
			//回传给主界面
			data.putExtra("selectpath", selectPathslist);
			setResult(resultCode, data);
			finish();
		} else if(RESULT_CANCELED == resultCode) {
			// Only PhotoActivity's cancel button sets this; its back button returns no data, which
			// leaves this list open.
			if(null != data && data.getBooleanExtra("cancel", false)) {
				finish();
			}
		}
	}

	@Override
    public void onClick(View v) {
        
        // Both buttons just close the screen without setting a result.
        switch(v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
            	finish();
            	break;
        }
    }
}
