package com.jd.smartcloudmobilesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;

import java.util.UUID;

/**
 * 宿主应用的信息，未知的值返回""
 */
public final class AppInfoUtil {

    public static String getPackageName() {
        return JDSmartSDK.getInstance().getContext().getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppSignature() {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        return signatures == null || signatures.length == 0 ? "" : signatures[0].toCharsString();
    }

    public static String getAppMD5() {
        return Md5Util.md5(getAppSignature());
    }

    public static synchronized String getDeviceUUID() {
        Context context = JDSmartSDK.getInstance().getContext();
        String uuid = PreferenceUtils.getFromLocal(context, null, "device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.saveToLocal(context, null, "device_uuid", uuid);
        }
        return uuid;
    }

    private static PackageInfo getPackageInfo(int flags) {
        Context context = JDSmartSDK.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
