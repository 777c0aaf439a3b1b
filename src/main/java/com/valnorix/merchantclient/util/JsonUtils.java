/*
 * Null-tolerant readers for json-simple objects that return an empty default when the object or
 * key is missing.
 */
package com.valnorix.merchantclient.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class JsonUtils {
  public static String getString(JSONObject json, String key) {
    try {
      if (json != null && json.containsKey(key)) {
        Object value = json.get(key);

        if (value != null) {
          // Numbers, booleans and other values are converted with String.valueOf; a null value
          // gives "".
          if (value instanceof String) return (String) value;
          else
            return String.valueOf(value);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static JSONArray getJSONArray(JSONObject json, String key) {
    JSONArray array = new JSONArray();

    try {
      if (json != null && json.containsKey(key)) {
        Object value = json.get(key);

        // A value of any other type also yields a new empty array.
        if (value != null && value instanceof JSONArray) array = (JSONArray) value;
      }
    } catch (Exception e) {
      // do nothing
    }

    return array;
  }
}
