package com.jd.smartcloudmobilesdk.utils;

import android.util.Log;

/**
 * 日志工具，只在打开调试时输出
 */
public final class JLog {
    private static final String TAG = "JDSmartSDK";

    public static boolean isOpenDebug;

    public static void e(String tag, String msg) {
        if (isOpenDebug) {
            Log.e(tag, msg);
        }
    }

    public static void o(String msg) {
        if (isOpenDebug) {
            Log.i(TAG, msg);
        }
    }
}
