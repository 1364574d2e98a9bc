package com.xy.sxsdk.helper;

import android.util.Log;

/**
 * SDK log output, written only while ISDEBUG is on (SdkMgr.setDebug).
 */
public class Logs {
    public static boolean ISDEBUG = false;

    private static final String TAG = "my";

    public static void i(String tag, String msg) {
        if (ISDEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}
