package com.jd.smartcloudmobilesdk.example;

import android.content.Context;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.HttpDnsManager;
import com.jd.smartcloudmobilesdk.shopping.SmartBuyManager;
import com.jd.smartcloudmobilesdk.shopping.bean.SkuInfoRecv;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * What an app does with the SDK, run under Robolectric against the stand-in server:
 * mvn -q test -Dtest=SmartBuyExample -Dsurefire.failIfNoSpecifiedTests=false -DappKey=... -DdeviceId=... -Dsku=...
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBuyExample {

    @Test
    public void run() throws Exception {
        StandInServer standIn = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // the pin that a finished certificate update would have stored
        PreferenceUtils.saveToLocal(context, "server_cert", "cert_public_key", standIn.publicKeyHex());

        JDSmartSDK.getInstance().init(context, System.getProperty("appKey", "example-app-key"),
                System.getProperty("deviceId", "example-tv"));
        String url = "https://smartopen.example/endpoint";
        for (int i = 0; i < 100 && (standIn.count("validateApp", 401) == 0 || HttpDnsManager.getInstance().replaceHostWithIp(url).equals(url)); i++) {
            Thread.sleep(100);
        }

        System.out.println("version: " + JDSmartSDK.getInstance().getVersion());
        System.out.println("validated: " + AppManager.getInstance().isValidated());
        System.out.println("smart-buy endpoint: " + HttpDnsManager.getInstance().replaceHostWithIp(url));

        CountDownLatch answered = new CountDownLatch(1);
        SmartBuyManager.getSkuInfo(System.getProperty("sku", "100001"), (status, send, recv) -> {
            SkuInfoRecv sku = (SkuInfoRecv) recv;
            System.out.println("getSkuInfo(" + send + "): status " + status + (sku == null ? "" : ", code "
                    + sku.getCode() + ", name " + sku.getSkuName() + ", price " + sku.getSkuPrice()));
            answered.countDown();
        });
        answered.await(20, TimeUnit.SECONDS);
    }
}
