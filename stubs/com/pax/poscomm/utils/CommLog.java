package com.pax.poscomm.utils;

import android.content.Context;
import android.util.Log;

import com.pax.poscore.LogSetting;

/**
 * Replaces the POS communication library's logger: writes to android.util.Log while LogSetting
 * has logging enabled.
 */
public class CommLog {
    public static String tag = "CommLog";

    /**
     * Tags every later line with the app's package name; only the first call with a context counts.
     */
    public static synchronized void oneTimeInitAndroid(Context context) {
        if ("CommLog".equals(tag) && context != null) {
            tag = context.getPackageName();
        }
    }

    public static void v(String msg) {
        if (LogSetting.enable) Log.v(tag, msg);
    }

    public static void d(String msg) {
        if (LogSetting.enable) Log.d(tag, msg);
    }

    public static void e(String msg) {
        if (LogSetting.enable) Log.e(tag, msg);
    }

    public static void exceptionLog(Throwable t) {
        if (LogSetting.enable) Log.e(tag, String.valueOf(t), t);
    }
}
