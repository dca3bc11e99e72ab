package com.jd.smartcloudmobilesdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.shopping.listener.NetDataHandler;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Starts the stand-in server and the SDK the way the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected static final String APP_KEY = "test-app-key";
    protected static final String DEVICE_ID = "test-tv";
    protected static final String SMART_URL = "https://smartopen.example/endpoint";
    protected static final String CATALOGUE_SKU = "100001";

    protected StandInServer standIn;
    protected Context context;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Pins the stand-in's key, as a finished certificate update would have, and starts the SDK.
     * An app that is validated here sends no validation request at start.
     */
    protected void startSdk(boolean validated) {
        pinStandInKey();
        AppManager.getInstance().setValidated(validated);
        JDSmartSDK.getInstance().init(context, APP_KEY, DEVICE_ID);
    }

    protected void pinStandInKey() {
        PreferenceUtils.saveToLocal(context, "server_cert", "cert_public_key", standIn.publicKeyHex());
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** What the SDK hands back to an app's NetDataHandler or ResponseCallback. */
    public static final class Answer implements NetDataHandler, ResponseCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        public volatile int status;
        public volatile Object recv;
        public volatile String response;
        public volatile boolean failed;

        @Override
        public void netDataCallback(int status, Object send, Object recv) {
            this.status = status;
            this.recv = recv;
            latch.countDown();
        }

        @Override
        public void onSuccess(String response) {
            this.response = response;
            latch.countDown();
        }

        @Override
        public void onFailure(String error) {
            this.failed = true;
            this.response = error;
            latch.countDown();
        }

        @SuppressWarnings("unchecked")
        public <T> T await() throws InterruptedException {
            assertTrue("no answer", latch.await(20, TimeUnit.SECONDS));
            return (T) recv;
        }
    }
}
