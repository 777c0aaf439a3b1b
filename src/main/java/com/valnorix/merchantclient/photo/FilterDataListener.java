/*
 * Parses the server's stamp list into the shared DataCache.items and then hides loading, whether
 * or not any data arrived. A failed request only hides loading.
 */
package com.valnorix.merchantclient.photo;

import android.text.TextUtils;

import com.valnorix.merchantclient.model.EffectDescriptor;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.DataCache;
import com.valnorix.merchantclient.util.JsonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 请求纹理贴图数据的回调类
 */
final class FilterDataListener extends HttpUtil.ResultListener {
	final ImageFilterActivity activity;
	
	FilterDataListener(ImageFilterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onFailure(HttpUtil.HttpException error) {
		//导入数据由于种种原因失败了，不影响其它功能的使用
		activity.hideLoading();
	}

	@Override
	public final void onSuccess(String obj) {
		if (!TextUtils.isEmpty(obj)) {
			JSONObject jsonObj = (JSONObject) JSONValue.parse(obj);
			// The "r" string from the response becomes the activity's imagePath.
			activity.imagePath = JsonUtils.getString(jsonObj, "r");
			
			JSONArray dataArray = JsonUtils.getJSONArray(jsonObj, "data");
			// The cache is cleared only when a data array is present, so a response without one
			// keeps the earlier entries.
			if (dataArray != null) {
				DataCache.items.clear();
				for (Object object : dataArray) {
					JSONObject jsonItem = (JSONObject) object;
					EffectDescriptor stampModel = new EffectDescriptor();
					stampModel.label = JsonUtils.getString(jsonItem, "title");
					// Every item gets id 1. "pic" goes into path, and the "thumbnail" value goes
					// into title, which is the field StampBitmapCallback loads on error.
					stampModel.id = 1;
					stampModel.path = JsonUtils.getString(jsonItem, "pic");
					stampModel.title = JsonUtils.getString(jsonItem, "thumbnail");
					DataCache.items.add(stampModel);
				}
			}
		}
		activity.hideLoading();
	}
}
