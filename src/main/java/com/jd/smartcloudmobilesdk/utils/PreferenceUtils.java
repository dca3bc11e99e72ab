package com.jd.smartcloudmobilesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，name为null时使用SDK默认的文件
 */
public final class PreferenceUtils {
    private static final String DEFAULT_NAME = "smart_cloud_sdk";

    public static boolean getFromLocal(Context context, String name, String key, boolean defValue) {
        SharedPreferences preferences = open(context, name);
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public static String getFromLocal(Context context, String name, String key, String defValue) {
        SharedPreferences preferences = open(context, name);
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static void saveToLocal(Context context, String name, String key, boolean value) {
        SharedPreferences preferences = open(context, name);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public static void saveToLocal(Context context, String name, String key, String value) {
        SharedPreferences preferences = open(context, name);
        if (preferences != null) {
            preferences.edit().putString(key, value).commit();
        }
    }

    private static SharedPreferences open(Context context, String name) {
        return context == null ? null : context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }
}
