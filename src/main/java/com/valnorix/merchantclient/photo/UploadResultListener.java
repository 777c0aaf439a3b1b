/*
 * Handles the photo upload response and shows the progress bar once sending starts. If the JSON
 * code is "1", it broadcasts a success action carrying the caller and the response; otherwise it
 * shows an upload-failed toast. The activity finishes in every case.
 */
package com.valnorix.merchantclient.photo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.JsonUtils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 添加提交后返回结果的处理
 */
final class UploadResultListener extends HttpUtil.ResultListener {
	final UploadActivity activity;
	
	UploadResultListener(UploadActivity activity) {this.activity = activity;}
	
	@Override
	public final void onStart(long size) {
		super.onStart(size);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void onFailure(HttpUtil.HttpException error) {
		ToastHelper.showToast(activity.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public final void onSuccess(String obj) {
		boolean success = false;
		if (!TextUtils.isEmpty(obj)) {
			JSONObject json = (JSONObject) JSONValue.parse(obj);
			// Success needs a non-empty body that parses to a JSON object whose code is the string
			// "1".
			if (json != null && "1".equals(JsonUtils.getString(json, "code"))) {
				success = true;
				if (!TextUtils.isEmpty(activity.jsonParam)) {
					// The activity's jsonParam is parsed and nested under json_params, so the
					// broadcast response also carries the request's parameters.
					json.put("json_params", JSONValue.parse(activity.jsonParam));
					obj = json.toJSONString();
				}
				// The broadcast carries the caller, so whoever receives it can match the response
				// to its upload.
				Intent intent = new Intent("com.valnorix.merchantclient.action.upload.success");
				intent.putExtra("caller", activity.caller);
				intent.putExtra("response", obj);
				activity.sendBroadcast(intent);
			}
		}
		// An empty body, text that does not parse, and any code other than "1" all lead to the
		// failure toast.
		if (!success)	ToastHelper.showToast(activity.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
