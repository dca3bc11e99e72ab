/*
 * Entry point that stores the application context, which AppManager and CertChecker use for all
 * preference access, and records the app key. It then starts the certificate fetch, the DNS record
 * fetch and app validation. getContext returns null until one of the init overloads has run. The
 * device-ID overload also forces debug logging off and tears down the AuthPoller singleton's
 * sessions, timer and poll task.
 */
package com.jd.smartcloudmobilesdk.init;

import android.content.Context;

import com.jd.smartcloudmobilesdk.net.CertChecker;
import com.jd.smartcloudmobilesdk.net.HttpDnsManager;
import com.jd.smartcloudmobilesdk.shopping.auth.AuthPoller;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.validate.ValidateManager;

public class JDSmartSDK {

    private Context context;

    private JDSmartSDK() {
    }

    private static final class InstanceHolder {
        private static final JDSmartSDK instance = new JDSmartSDK();
    }

    public static JDSmartSDK getInstance() {
        return InstanceHolder.instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Delegates to the boolean overload with debug logging off.
     */
    public void init(Context context, String appKey) {
        init(context, appKey, false);
    }

    public void init(Context context, String appKey, String deviceId) {
        // Assigned before the calls below, because validation reads the stored flag through this
        // context.
        this.context = context;

        JLog.isOpenDebug = false;
        AppManager.getInstance().setAppKey(appKey);
        AppManager.getInstance().setDeviceId(deviceId);

        CertChecker.InstanceHolder.getInstance().fetchServerCertificate();
        HttpDnsManager.getInstance().fetchHttpDnsRecords();
        ValidateManager.validateApp();

        // clear loop task
        AuthPoller authPoller = AuthPoller.getInstance();
        // The static reference is cleared first while a local handle is kept, so the old poller's
        // sessions, timer and task can still be released. Each is nulled after cleanup, so a
        // repeated init skips the work.
        AuthPoller.instance = null;
        if (authPoller.sessions != null) {
            authPoller.sessions.clear();
            authPoller.sessions = null;
        }
        if (authPoller.timer != null) {
            authPoller.timer.cancel();
            authPoller.timer = null;
        }
        if (authPoller.pollTask != null) {
            authPoller.pollTask.cancel();
            authPoller.pollTask = null;
        }
    }

    /**
     * Unlike the device-ID overload, this leaves the device ID and AuthPoller untouched.
     */
    public void init(Context context, String appKey, boolean isOpenDebug) {
        this.context = context;

        JLog.isOpenDebug = isOpenDebug;
        AppManager.getInstance().setAppKey(appKey);

        CertChecker.InstanceHolder.getInstance().fetchServerCertificate();
        HttpDnsManager.getInstance().fetchHttpDnsRecords();
        ValidateManager.validateApp();
    }

    public String getVersion() {

        return "1.2";
    }
}
