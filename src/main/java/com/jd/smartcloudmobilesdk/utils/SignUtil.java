package com.jd.smartcloudmobilesdk.utils;

public final class SignUtil {

    public static String sign(String data) {
        return Md5Util.md5(data).toUpperCase();
    }
}
