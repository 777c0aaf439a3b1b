// Stand-in for the Crashlytics crash-reporting service: it records nothing and sends nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }

    public static void setString(String key, String value) {
    }
}
