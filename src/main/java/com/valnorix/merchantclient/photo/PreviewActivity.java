/*
 * Shows a swipeable preview of the items passed in the intent and returns them, possibly changed,
 * when the screen closes. In mode 0 each page has a check box whose state is written into its
 * PreviewItem and summed into a count badge; in mode 1 the screen offers deletion and shows the
 * page position in the title. An optional filter step opens ImageFilterActivity on the current
 * image; its result sets the item's editedPath and is cached under that path so the same settings
 * reload next time. Back and OK both return RESULT_OK with the item list, flagged 1 and 0.
 */
package com.valnorix.merchantclient.photo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.activity.BaseActivity;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;
import com.valnorix.merchantclient.util.DataCache;
import com.valnorix.merchantclient.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    ViewPager pager;
    PreviewAdapter adapter;

    TextView titleView;
    private View backButton;
    private View okButton;
    private View deleteButton;
    private View filterButton;
    CheckBox checkBox;

    private TextView countView;
    int mode = 0; // 预览列表的模式, 0为选择过的图片，1为删除图片。默认是预览选择过的图片
    private String requestToken; // 来源标记, 透传给滤镜页面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        pager = (ViewPager) findViewById(R.id.vPager);
        // Keeps one page on each side built, so neighbours are ready while swiping.
        pager.setOffscreenPageLimit(1);
        adapter = new PreviewAdapter(this);
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.photo_count);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        int position = intent.getIntExtra("position", 0);
        requestToken = intent.getStringExtra("r");

        List<PreviewAdapter.PreviewItem> items = intent.getParcelableArrayListExtra("items");
        adapter.setItems(items);
        pager.setAdapter(adapter);
        
        // An out-of-range position is ignored and the pager stays on page 0, though the mode 1
        // title still uses the raw position.
        if (position >= 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }

        pager.setOnPageChangeListener(new PreviewPageListener(this));

        filterButton = findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        boolean filterEnable = false;
        // The filter is offered only when ValnorixApplication.debugEnabled is set and the device
        // runs Froyo or later.
        if (ValnorixApplication.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            filterEnable = true;
        }
        filterButton.setVisibility(filterEnable ? View.VISIBLE: View.GONE);

        checkBox = (CheckBox) findViewById(R.id.check_box);
        checkBox.setOnClickListener(this);
        // The box starts with the state of the first page shown, as PreviewPageListener keeps it after.
        if (pager.getCurrentItem() < adapter.getCount()) checkBox.setChecked(adapter.getItems().get(pager.getCurrentItem()).checked);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // Mode 0 shows the check box and OK; mode 1 shows only delete.
        checkBox.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        okButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        if (mode == 1) {
            // Positions are 0-based, so opening at position 2 of 5 items shows "3/5".
            titleView.setText((position + 1) + "/" + (items != null ? items.size() : 0));
        } else {
            titleView.setText(R.string.preview_title);
        }

        updateSelectedCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results leave the item and the cache untouched.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 100:
                ImageEffectTransferModel model = intent.getParcelableExtra("ImageEffectTransferModel");
                // The result is applied to the page that is current when it arrives.
                PreviewAdapter.PreviewItem item = adapter.getItems().get(pager.getCurrentItem());

                Uri imageUri = model.outputUri;
                String lastEffectPath  = null;
                if (imageUri  != null) {
                    if ("content".equals(imageUri.getScheme())) {
                        Cursor cursor = this.getContentResolver().query(imageUri, null, null, null, null);
                        // The first column of the row is read as a document id and everything up
                        // to its last colon is cut off, so "image:42" becomes "42"; with no row
                        // the id is empty.
                        String document_id = cursor.moveToFirst() ? cursor.getString(0) : "";
                        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
                        cursor.close();

                        // That id is then looked up in the external images table to get the file
                        // path from its DATA column.
                        cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                        if (cursor.moveToFirst()) lastEffectPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                    } else if ("file".equals(imageUri.getScheme())) {
                        lastEffectPath = imageUri.getPath();
                    }

                }
        
                   
                // A null URI, any other scheme or a row not found leaves editedPath null.
                item.editedPath = lastEffectPath;
               
                // Keyed by the new path, which is what btn_filter looks up when the filter is
                // reopened on this image.
                DataCache.effectCache.put(item.editedPath, model);
                // The page view is found by using the item as its tag, and the image is reloaded
                // from the edited path only if that page has an img_view.
                View targetView = pager.findViewWithTag(item);
                ImageView imageView = (ImageView) targetView.findViewById(R.id.img_view);
                if (imageView != null) {
                    adapter.loadImage(imageView, item.editedPath);
                }
               
                   
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // System back gives the same result as the back button, flag 1.
        finishWithResult(1);
    }

    final void finishWithResult(int flag) {
        Intent result = new Intent();
        // The cast requires the adapter's list to be an ArrayList; the items carry their checked
        // state and edited paths back to the caller.
        result.putParcelableArrayListExtra("items", (ArrayList<PreviewAdapter.PreviewItem>) adapter.getItems());
        result.putExtra("flag", flag);
        setResult(RESULT_OK, result);
        finish();
    }

    private void updateSelectedCount() {
        // The badge counts checked items and is hidden in mode 1 or when none are checked; three
        // checked items show "3".
        if (mode == 1) {
            countView.setVisibility(View.GONE);
        } else {
            List<PreviewAdapter.PreviewItem> items;
            if (adapter != null && (items = adapter.getItems()) != null) {
                int count = 0;
                for (PreviewAdapter.PreviewItem item: items) {
                    if (item.checked) {
                        count++;
                    }
                }
                if (count == 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setText(String.valueOf(count));
                    countView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                finishWithResult(0);
                break;

            case R.id.back_btn:
                finishWithResult(1);
                break;

            case R.id.btn_delete:
                // 删除图片
                int position = pager.getCurrentItem();
                // The position is captured now and handed to the confirm listener, so deletion
                // targets the page shown when the button was pressed.
                if (adapter.getItems() != null && position < adapter.getItems().size()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("删除该张图片？");
                    builder.setNegativeButton("取消", new  PreviewEmptyClickListener(this));
                    builder.setPositiveButton("确认", new DeletePreviewClickListener(this, position));
                    builder.create().show();
                }
                break;

            case R.id.check_box:
                position = pager.getCurrentItem();
                if (adapter.getItems() != null && position < adapter.getItems().size()) {
                    PreviewAdapter.PreviewItem item = adapter.getItems().get(position);
                    if (item != null) {
                        // By the time onClick runs the box has already toggled itself, so its new
                        // state is copied into the item.
                        item.checked = checkBox.isChecked();
                    }
                }
                updateSelectedCount();
                break;

            case R.id.btn_filter:

                position = pager.getCurrentItem();
                PreviewAdapter.PreviewItem item = adapter.getItems().get(position);
                String originalFilePath = null;
                // An image already filtered is filtered again from its edited file, so effects
                // build on the last result, and the cached settings for that file are sent along.
                if(TextUtils.isEmpty(item.editedPath)) {
                    originalFilePath = item.path;
                } else {
                    originalFilePath = item.editedPath;
                }
                Intent intent = new Intent(this, ImageFilterActivity.class);
                intent.setData(Uri.fromFile(new File(originalFilePath)));
                intent.putExtra("ImageEffectTransferModel", DataCache.effectCache.get(originalFilePath));
                intent.putExtra("r", requestToken);
                // Request code 100 routes the result to the branch in onActivityResult.
                startActivityForResult(intent, 100);

                break;
        }
    }


}
