/*
 * Runnable that uploads one image as a multipart POST. It builds the POST and registers it in
 * HttpUtil.requests so it can be cancelled. It then loads the image through PhotoUtils, turns it
 * into bytes, and sets the body through HttpUtil.buildMultipart with the progress listener. After
 * executing, it posts a ResultHolder to HttpUtil.handler: what 100 on status 200 and 101
 * otherwise.
 */
package com.valnorix.merchantclient.http;

import android.graphics.Bitmap;
import android.os.Message;

import com.valnorix.merchantclient.http.HttpUtil.HttpException;
import com.valnorix.merchantclient.http.HttpUtil.ResultHolder;
import com.valnorix.merchantclient.http.HttpUtil.ResultListener;
import com.valnorix.merchantclient.util.FormatUtils;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.util.PhotoUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

final class UploadTask implements Runnable {
    final ProgressMultipartEntity.ProgressListener listener;
    final List params;
    final ResultListener callback;
    final String url;
    final String imagePath;
    final long requestId;

    UploadTask(String url, List params, long requestId, String imagePath, ProgressMultipartEntity.ProgressListener uploadListener, ResultListener callback) {
        this.url = url;
        this.params = params;
        this.requestId = requestId;
        this.imagePath = imagePath;
        this.listener = uploadListener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            HttpApi api = new HttpApiImpl();
            HttpPost httpPost = api.buildPost(FormatUtils.buildUrl(url), params);

            // Registered before the slow image load, so a cancel during loading already removes
            // the entry and suppresses the failure report.
            HttpUtil.requests.put(requestId, httpPost);
            Bitmap bitmap = PhotoUtils.loadRotatedBitmap(imagePath);
            byte[] entityContents = PhotoUtils.bitmapToBytes(bitmap);
            // The bytes are taken before recycling, so the bitmap's pixel memory is released
            // before the upload starts.
            if (!bitmap.isRecycled()) bitmap.recycle();
            httpPost.setEntity(HttpUtil.buildMultipart(params, entityContents, listener));

            HttpResponse httpResponse = api.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String resultData = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

            Logger.error("magic:doFileUploadRequest code", statusCode + "");
            if (statusCode == HttpStatus.SC_OK) {
                Message msg = new Message();
                msg.what = 100;
                msg.obj = new ResultHolder(callback, resultData, null);
                
                HttpUtil.handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 101;
                // The failure carries the body both as text and as the exception message; a 413
                // with body "too large" reaches onFailure with getStatusCode() 413.
                msg.obj = new ResultHolder(callback, resultData, new HttpException(resultData, statusCode));

                HttpUtil.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception lands here, including image-loading errors and the abort that cancel
            // causes.
            e.printStackTrace();

            // a cancelled request is no longer registered and reports nothing
            if (HttpUtil.requests.containsKey(requestId)) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = new ResultHolder(callback, null, new HttpException(e));
                
                HttpUtil.handler.sendMessage(msg);
            }
        } finally {
            // Runs on every path, so a finished upload can no longer be cancelled.
            HttpUtil.requests.remove(requestId);
        }
    }
}
