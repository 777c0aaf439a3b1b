package com.valnorix.merchantclient.util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log and the app's debug/environment switches. Every switch
 * defaults to the release setting (false): no verbose logs, production hosts.
 */
public final class Logger {

    /** Verbose logs (log, d, debug, info) are written only when set. */
    public static boolean enabled = false;
    /** Shows the login screen's environment switch. */
    public static boolean debugEnabled = false;
    /** Lab environment, chosen by the login screen's switch (NewLabelCheckListener). */
    public static boolean newLab = false;
    /** Lab hosts (FormatUtils, PushClient); the login screen's switch sets it with newLab. */
    public static boolean isDebug = false;
    /** Lab IM socket host and the force-split param (ImWebSocketClient, HttpApiImpl). */
    public static boolean debug = false;
    /** Lab order page (ContactDetailActivity). */
    public static boolean debugMode = false;
    /** The shop tab's bizfe test page (MainActivity). */
    public static boolean bizfeEnv = false;

    private Logger() {
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
