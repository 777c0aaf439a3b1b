/*
 * Formats values for display. buildUrl prefixes a relative path with one of HttpApiImpl's base
 * URLs, chosen by exact match against AppConstants' path lists. formatTime renders a millisecond
 * timestamp relative to today in GMT+8, and formatPrice normalises a price string to a yen sign
 * and two decimals.
 */
package com.valnorix.merchantclient.util;

import android.text.TextUtils;

import com.valnorix.merchantclient.AppConstants;
import com.valnorix.merchantclient.http.HttpApiImpl;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class FormatUtils {
  /**
   * Rewrites only relative paths, and "https" is already covered by the "http" check. The bases
   * are HttpApiImpl's fields; Logger.isDebug picks their lab counterparts for this call only.
   */
  public static String buildUrl(String url) {
    // Null, empty and absolute URLs come back unchanged.
    if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
      boolean hasAccount = true;
      String apiUrl = HttpApiImpl.apiUrl, dootaUrl = HttpApiImpl.dootaUrl, imUrl = HttpApiImpl.imUrl;
      String imBaseUrl = HttpApiImpl.imBaseUrl;
      if (Logger.isDebug) {
        hasAccount = false;
        apiUrl = HttpApiImpl.apiLabUrl;
        dootaUrl = HttpApiImpl.dootaLabUrl;
        imUrl = HttpApiImpl.imLabUrl;
        imBaseUrl = HttpApiImpl.imLabUrl;
      }

      // The first matching list wins, in this order, and a path in none of them gets apiUrl. In
      // debug builds account paths skip the account host and fall through to the later checks.
      if (hasAccount && containsString(url, AppConstants.accountUrls))
        url = HttpApiImpl.accountUrl + url;
      else if (containsString(url, AppConstants.cargoUrls))
        url = dootaUrl + url;
      else if (containsString(url, AppConstants.contactUrls))
        url = imUrl + url;
      else if (containsString(url, AppConstants.imUrls)) {
        // IM paths use the IM host without the /2.0/ part, not imUrl.
        url = imBaseUrl + url;
      } else
        url = apiUrl + url;
    }
    return url;
  }

  public static String formatTime(final Long time) {
    String timeString;
    SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    // Days are compared as yyMMdd strings in GMT+8, so "today" means the same calendar day there,
    // not the last 24 hours.
    if (format.format(time).equals(format.format(System.currentTimeMillis()))) {
      SimpleDateFormat f = new SimpleDateFormat("HH:mm");
      f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
      timeString = f.format(time);
    } else if (format.format(time).equals(format.format(System.currentTimeMillis() - 24 * 60 * 60 * 1000))) {
      SimpleDateFormat f = new SimpleDateFormat("昨天HH:mm");
      f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
      timeString = f.format(time);
    } else {
      SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm");
      f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
      timeString = f.format(time);
    }
    return timeString;
  }

  /**
   * Exact, case-sensitive equality only, so a path with a query string or extra segment matches no
   * entry.
   */
  private static boolean containsString(final String url, final String[] urls) {
    boolean contains = false;
    for (String u : urls)
      if (u.equals(url)) {
        contains = true;
        break;
      }
    return contains;
  }

  public static String formatPrice(String value) {
    DecimalFormat df = new DecimalFormat("0.00");
    String finalValue = value;
    if (!TextUtils.isEmpty(value) && (value.startsWith("￥") || value.startsWith("¥"))) finalValue = value.substring(1);

    float f = 0;
    try {
      f = Float.parseFloat(finalValue);
      // Negative or unparseable input is returned without its yen sign, and null stays null. For
      // example, "￥3.5" becomes "¥3.50".
      if (f >= 0) finalValue = "¥" + df.format(f);
    } catch (Exception e) {
      // do nothing
    }

    return finalValue;
  }
}
