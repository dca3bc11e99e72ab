package com.jd.smartcloudmobilesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jd.smartcloudmobilesdk.SdkTestSupport;
import com.jd.smartcloudmobilesdk.net.HttpDnsManager;
import com.jd.smartcloudmobilesdk.shopping.request.NetRequestManager;

import org.json.JSONObject;
import org.junit.Test;

public class JDSmartSDKTest extends SdkTestSupport {

    @Test
    public void initValidatesFetchesCertificateAndHttpDns() throws Exception {
        int validations = standIn.count("validateApp", 401);
        int certificates = standIn.count("certificate", 200);
        int dnsFetches = standIn.count("dns", 200);

        startSdk(false);

        await("start-up requests", () -> standIn.count("validateApp", 401) > validations
                && standIn.count("certificate", 200) > certificates && standIn.count("dns", 200) > dnsFetches);
        await("HTTP DNS records", () -> HttpDnsManager.getInstance().replaceHostWithIp(SMART_URL)
                .equals("https://127.0.0.1/endpoint"));
        assertFalse(AppManager.getInstance().isValidated());
    }

    @Test
    public void unvalidatedAppGetsTheRefusalAndSendsNoApiCall() throws Exception {
        startSdk(false);
        int skuCalls = standIn.count("smart.api.getSkuInfo", "200");
        Answer answer = new Answer();

        NetRequestManager.requestWithValidation(SMART_URL, "smart.api.getSkuInfo",
                "{\"skuId\":\"" + CATALOGUE_SKU + "\"}", answer);

        answer.await();
        assertFalse(answer.failed);
        assertEquals(401, new JSONObject(answer.response).getInt("code"));
        assertEquals(skuCalls, standIn.count("smart.api.getSkuInfo", "200"));
        assertFalse(AppManager.getInstance().isValidated());
    }
}
