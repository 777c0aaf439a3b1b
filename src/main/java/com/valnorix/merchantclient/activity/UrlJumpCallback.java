/*
 * Handles a response that may name a page to open from MainActivity: when the body has a data
 * object with a non-empty url string, that url goes to ProtocolRouter together with the activity.
 * Failures, empty bodies and replies without data or url are ignored.
 */
package com.valnorix.merchantclient.activity;

import android.text.TextUtils;

import com.valnorix.gson.JsonObject;
import com.valnorix.merchantclient.http.HttpUtil;
import com.valnorix.merchantclient.util.ProtocolRouter;

final class UrlJumpCallback extends HttpUtil.ResultListener {

    final MainActivity mainActivity;

    UrlJumpCallback(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public final void onFailure(HttpUtil.HttpException exception) {
        // nothing to do

    }

    @Override
    public final void onSuccess(String respString) {
        if (!TextUtils.isEmpty(respString)) {
            // The body must be a JSON object; only data.url is read from it.
            JsonObject responseJson = mainActivity.jsonParser.parse(respString).getAsJsonObject();
            if (responseJson.has("data")) {
                JsonObject dataJson = responseJson.getAsJsonObject("data");
                if (dataJson.has("url")) {
                    String url = dataJson.get("url").getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        ProtocolRouter.route(url, mainActivity);
                    }
                }
            }
        }

    }

}
