/*
 * Routes a link string to a screen. Links starting with "mlshuahua" are split into host and query,
 * json_params is parsed as JSON, and the first label of the host picks the action: "upload" opens
 * UploadActivity, while "openurl" opens WebActivity or an external viewer. Links starting with
 * "http" open WebActivity, and "weixin" links are matched but open nothing. Calls within one
 * second of the last accepted call are ignored, and any exception is logged and swallowed.
 */
package com.valnorix.merchantclient.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.activity.WebActivity;
import com.valnorix.merchantclient.photo.UploadActivity;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ProtocolRouter {

	/**
	 * Always the last string passed to route, even when the one-second check then ignores that
	 * call.
	 */
	public static String protocol;
	
	private static String callerRouter = null;
	
	/**
	 * Holds the elapsedRealtime of the last accepted call; ignored calls do not update it.
	 */
	private static long lastParseTime = -1;

	public static void route(String protocolStr, Context context) {
		protocol = protocolStr;
		
		Logger.debug("CommonFunc", "protocolStr : " + protocolStr);

		// If a call accepted at 5000 ms is followed by calls at 5600 ms and 6100 ms, the 5600 call
		// is dropped (600 < 1000) and the 6100 call is accepted (1100 ms since 5000).
		if (SystemClock.elapsedRealtime() - lastParseTime < 1000) {
			Logger.debug("CommonFunc", "paraseWebInternelProtocol : return ");
			return;
		}

		lastParseTime = SystemClock.elapsedRealtime();

		try {
			// The prefix test ignores case, and "://" must appear somewhere in the string.
			if (protocolStr != null && protocolStr.toLowerCase().startsWith("mlshuahua") && protocolStr.contains("://")) {
				if (!AppStateListener.currentMode.equals("other"));
				URI uri = new URI(protocolStr);
				String host = uri.getAuthority();

				// Everything after the first '?' is split on '&' and then '='. Only pairs that
				// give exactly two pieces are kept and URL-decoded, so "a=1&flag&b=x=y" keeps just
				// a. Without a '?', indexOf gives -1, so the whole string is parsed.
				String[] params = protocolStr.substring(protocolStr.indexOf('?') + 1).split("&");
				Map<String, String> attributes = new HashMap<String, String>();
				for (String pair : params) {
					String[] kv = pair.split("=");
					if (kv.length == 2) attributes.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}

				String json_params = attributes.get("json_params");
				// A json_params that parses to something other than an object throws
				// ClassCastException, which the outer catch logs.
				JSONObject json = (json_params == null) ? null : (JSONObject) JSONValue.parse(json_params);
				String r = (json == null) ? null : JsonUtils.getString(json, "r");
				if (!TextUtils.isEmpty(r)) {
					callerRouter = r;
					Logger.debug("CommonFunc", "CommonFunc.r : " + callerRouter);
				}

				String domain = null;
				// The domain is the text before the first '.', so "upload.page" gives "upload". A
				// host with no dot makes substring throw, which ends in the catch.
				if (host != null) domain = host.substring(0, host.indexOf("."));
				if (domain == null) {
					// nothing to route without a domain
				} else if (domain.toLowerCase().equals("upload")) {
					Uri uploadUri = Uri.parse(protocolStr);
					String action = uploadUri.getQueryParameter("action");

					Intent intent = new Intent(context, UploadActivity.class);
					intent.putExtra("action", action);
					// The receiving screen gets the simple class name of the calling context.
					intent.putExtra("caller", context.getClass().getSimpleName());
					intent.putExtra("r", callerRouter);
					if (!TextUtils.isEmpty(json_params)) intent.putExtra("jsonParam", json_params);
					
					context.startActivity(intent);
				} else if (domain.toLowerCase().equals("openurl") && json != null) {
					final String url = JsonUtils.getString(json, "url");
					final String inApp = JsonUtils.getString(json, "inApp");
					final String title = JsonUtils.getString(json, "title");

					// Any inApp other than "0", including a missing value, opens WebActivity; "0"
					// hands the url to an external ACTION_VIEW, and a failure there is ignored.
					if (!"0".equals(inApp)) {
						Intent intent = new Intent(context, WebActivity.class);
	
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putString("title", title);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {}

					}
				}
			} else if (protocolStr != null && protocolStr.toLowerCase().startsWith("weixin")) {
				String weixin = "exampleQrCodeId";
				if (protocolStr.equalsIgnoreCase("weixin://qr/" + weixin)) {
					// WeChat links are not opened
				}
			} else if (protocolStr != null && protocolStr.toLowerCase().startsWith("http")) {
				// Matches any link starting with "http", including "https".
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", protocolStr);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Logger.error("CommonFunc", "CommonFunc exception : " + e.getMessage());
		}
		
		// Reached after every accepted call, including after a caught exception, so an "r" value
		// applies to one route only; ignored calls return before this.
		callerRouter = null;
	}
}
