/*
 * Keeps process-wide app and user identity in a lazily created singleton. The app key, device,
 * user, feed and request fields live only in memory, while the validation flag is mirrored into
 * preferences and the access token is kept AES-encrypted in preferences under a key the class
 * generates itself. String getters for identity fields turn null into an empty string, so callers
 * can concatenate them directly. All preference access goes through the context held by
 * JDSmartSDK, so that SDK must be initialised before the flag or token is touched.
 */
package com.jd.smartcloudmobilesdk.init;

import com.jd.smartcloudmobilesdk.utils.AesUtil;
import com.jd.smartcloudmobilesdk.utils.AppInfoUtil;
import com.jd.smartcloudmobilesdk.utils.ByteStringUtil;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.utils.Md5Util;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

public class AppManager {
    private static String logTag = AppManager.class.getSimpleName();

    private String appKey;
    private String deviceId;
    private String userName;
    private String userPin;
    private String feedId;
    private String userTgt;
    private String channel;
    private String requestId;
    private boolean validated;

    private AppManager() {
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is created
     * lazily, and class initialisation guarantees it is built once even with concurrent callers.
     */
    private static final class InstanceHolder {
        private static final AppManager instance = new AppManager();
    }

    public static AppManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Preferences are consulted only while the cached value is false; once true, it is returned
     * without re-reading. Both preference names are MD5 hashes and the first includes the app key,
     * so the stored flag is kept per app key.
     */
    public boolean isValidated() {

        if (!validated) {
            validated = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(),
                    Md5Util.md5(getAppKey() + "validated"),
                    Md5Util.md5("validated"), false);
        }
        return validated;
    }

    /**
     * Persists under the same hashed names that isValidated reads, so the outcome survives a
     * process restart.
     */
    public void setValidated(boolean validated) {
        this.validated = validated;
        PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(),
                Md5Util.md5(getAppKey() + "validated"),
                Md5Util.md5("validated"),
                validated);
    }

    /**
     * Null falls back to a fixed default channel string rather than an empty one.
     */
    public String getChannel() {
        return channel == null ? "jd" : channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPin() {
        return userPin == null ? "" : userPin;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public String getUserTgt() {
        return userTgt == null ? "" : userTgt;
    }

    public void setUserTgt(String userTgt) {
        this.userTgt = userTgt;
    }

    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        JLog.o("appKey = " + this.appKey);
    }

    /**
     * Reverses setAccessToken: reads the encoded AES key and the encoded ciphertext from the null
     * preference group, decodes both with ByteStringUtil and decrypts. An empty string comes back
     * when either entry is missing or decryption yields null, and the bytes become text using the
     * platform default charset.
     */
    public String getAccessToken() {

        byte[] keyByte = null;
        byte[] accessTokenAESByte = null;
        String key = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(), null, "accessTokenAESKey", null);
        JLog.e(logTag, "getAccessToken getFromLocal key: " + (key == null ? "null" : "***"));
        if (key != null) {
            keyByte = ByteStringUtil.decode(key);

            String accessTokenAES = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(), null, "accessTokenAES",
                    null);
            if (accessTokenAES != null) {
                accessTokenAESByte = AesUtil.decrypt(keyByte, ByteStringUtil.decode(accessTokenAES));
            }
        }

        return accessTokenAESByte == null ? "" : new String(accessTokenAESByte);
    }

    /**
     * The first call generates an AES key and stores it encoded before encrypting, and later calls
     * decode and reuse that stored key, so getAccessToken can always decrypt with it. The stored
     * token is replaced only when encryption returns non-null, so a failed encryption leaves the
     * previous token in place.
     */
    public void setAccessToken(String accessToken) {

        byte[] key = null;
        byte[] encrypted = null;
        String keyStr = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(), null, "accessTokenAESKey", null);
        JLog.e(logTag, "setAccessToken getFromLocal key: " + (keyStr == null ? "null" : "***"));

        if (keyStr == null) {
            key = AesUtil.generateKey();
            if (key != null) {
                keyStr = ByteStringUtil.encode(key);
            }
            PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(), null, "accessTokenAESKey", keyStr);
            JLog.e(logTag, "setAccessToken keybyte: " + (key == null ? "null" : "***"));

            encrypted = AesUtil.encrypt(key, accessToken);
        } else {
            key = ByteStringUtil.decode(keyStr);

            encrypted = AesUtil.encrypt(key, accessToken);
        }

        if (encrypted != null) {
            PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(), null, "accessTokenAES", ByteStringUtil.encode(encrypted));
        }
    }

    public String getAppMD5() {
        return AppInfoUtil.getAppMD5();
    }

    public int getVersionCode() {
        return AppInfoUtil.getVersionCode();
    }

    public String getVersionName() {
        return AppInfoUtil.getVersionName();
    }

    public String getPackageName() {
        return AppInfoUtil.getPackageName();
    }

    /**
     * Uppercase MD5 of package name, timestamp, app key and the timestamp again, in that order.
     * Changing the order or the casing changes the identity value sent with validation requests.
     */
    public String getAuthIdentity(String timestamp) {
        return Md5Util.md5(getPackageName() + timestamp + getAppKey() + timestamp).toUpperCase();
    }

    public String getAppSignature() {
        return AppInfoUtil.getAppSignature();
    }

    /**
     * Same scheme as getAuthIdentity, with the app signature in place of the package name.
     */
    public String getAuthSignature(String timestamp) {
        return Md5Util.md5(getAppSignature() + timestamp + getAppKey() + timestamp).toUpperCase();
    }

    public String getDeviceUUID() {
        return AppInfoUtil.getDeviceUUID();
    }

    /**
     * Unlike the string getters above, this getter and the feed and request ID getters return null
     * when unset.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
