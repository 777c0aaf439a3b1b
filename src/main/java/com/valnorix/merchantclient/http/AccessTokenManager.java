/*
 * Obtains an OAuth access token for HTTP requests and returns the one cached in UserPrefs when
 * present. Otherwise it asks oauth/authorize for an authorization code, exchanges that code at
 * oauth/access_token, and caches the new token in UserPrefs. Both calls are built with
 * HttpApi.buildGetBasic, which adds device fields but no token, so fetching a token never needs
 * one. Failures are printed and swallowed, and the caller gets the empty cached value or null
 * instead of an exception.
 */
package com.valnorix.merchantclient.http;

import android.text.TextUtils;

import com.valnorix.merchantclient.ValnorixApplication;
import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.util.FormatUtils;
import com.valnorix.merchantclient.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class AccessTokenManager {

    public static String getAccessToken() {
        // The lock is a string literal, which Java interns, so every call in the process shares
        // one monitor. Concurrent callers wait here, and once the first one has stored a token,
        // the later ones read it from UserPrefs instead of starting the flow again.
        synchronized ("accesstokenlock") {
            String accessToken = UserPrefs.getAccessToken(ValnorixApplication.getInstance());
            if (TextUtils.isEmpty(accessToken)) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("response_type", "code"));
                    params.add(new BasicNameValuePair("client_id", "" + ValnorixApplication.clientCode));
                    params.add(new BasicNameValuePair("redirect_uri", ""));
                final HttpApi httpApi = new HttpApiImpl();
                final HttpGet get = httpApi.buildGetBasic(FormatUtils.buildUrl("oauth/authorize"), params);
                    try {
                        HttpResponse response = httpApi.execute(get);
                        // Only a 200 reply with a non-empty "code" field leads to the exchange.
                        // Any other status, a missing code, or an exception (including a
                        // ClassCastException from a non-object body) returns the empty value that
                        // was read from UserPrefs.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            JSONObject jobj = (JSONObject) JSONValue.parse(content);
                            String authCode = JsonUtils.getString(jobj, "code");
                            if (!TextUtils.isEmpty(authCode)) {
                                accessToken = requestAccessToken(authCode);
                            }
                        }
                    } catch (Exception e) {
						e.printStackTrace();
                    }
            }
            return accessToken;
        }
    }

    private static String requestAccessToken(String authCode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("client_id", "" + ValnorixApplication.clientCode));
        params.add(new BasicNameValuePair("code", authCode));
        params.add(new BasicNameValuePair("redirect_uri", ""));
        HttpApi httpApi = new HttpApiImpl();
        HttpGet get = httpApi.buildGetBasic(FormatUtils.buildUrl("oauth/access_token"), params);
        String accessToken = null;
        try {
            HttpResponse response = httpApi.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                // This body is decoded with the entity's declared charset or the library default,
                // unlike the UTF-8 forced for the authorize reply.
                String content = EntityUtils.toString(response.getEntity());
                JSONObject jobj = (JSONObject) JSONValue.parse(content);
                accessToken = JsonUtils.getString(jobj, "access_token");
                // The token is cached only when it is non-empty, so a failed exchange leaves
                // UserPrefs unchanged and the next call runs the full flow again.
                if (!TextUtils.isEmpty(accessToken)) {
                    UserPrefs.setAccessToken(ValnorixApplication.getInstance(), accessToken);
                }
            } else {
                // A non-200 status returns null; an exception after a token was read still returns
                // that token.
                accessToken = null;
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        return accessToken;
    }
}
