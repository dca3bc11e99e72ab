package com.jd.smartcloudmobilesdk.utils;

public final class TimeUtils {

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
