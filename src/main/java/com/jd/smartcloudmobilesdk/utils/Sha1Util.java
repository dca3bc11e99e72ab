package com.jd.smartcloudmobilesdk.utils;

public final class Sha1Util {

    public static String sha1(String text) {
        return Md5Util.digest("SHA-1", text);
    }
}
