/*
 * Gets one photo from the camera or the gallery, as the intent's action extra asks, and uploads it
 * to picture/upload with the r token, reporting progress to UploadProgressListener and the outcome
 * to UploadResultListener. The photo path arrives through onPhotoPath; a cancelled result or a
 * dismissed dialog closes the screen.
 */
package com.valnorix.merchantclient.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.http.ProgressMultipartEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 拍照和打开相册合二为一
 */
public class UploadActivity extends PhotoChooseActicity {

    public String token;
    String caller;
    ProgressBar progressBar;
    String jsonParam;

    private ProgressMultipartEntity.ProgressListener uploadCallback = new UploadProgressListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        caller = getIntent().getStringExtra("caller");
        jsonParam = getIntent().getStringExtra("jsonParam");

        String viewType = getIntent().getStringExtra("action");
        // No action shows the chooser; an unrecognised action starts nothing.
        if (TextUtils.isEmpty(viewType)) {
            showPhotoChooser();
            resetFlags();
        } else if ("takephoto".equals(viewType)) {
            startCamera();
        } else if ("opengallery".equals(viewType)) {
            try {
                // A failure to start the gallery is only logged, and the screen stays open.
                startActivityForResult(createAlbumIntent(), 102);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The token is read here, before any result can arrive, so onPhotoPath sees it.
        token = getIntent().getStringExtra("r");
    }

    @Override
    public final void onPhotoPath(String photoPath) {
        // Blank paths and missing files are skipped silently: nothing is uploaded and the screen
        // stays open.
        if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("r", token));
            HttpUtil.upload(params, photoPath, "picture/upload", uploadCallback, new UploadResultListener(this));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The parent class sees every result, a cancel included, before this screen closes.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public final void onDialogDismissed() {
        finish();
    }

}
