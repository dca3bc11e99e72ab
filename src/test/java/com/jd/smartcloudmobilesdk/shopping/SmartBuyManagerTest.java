package com.jd.smartcloudmobilesdk.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.SdkTestSupport;
import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.shopping.auth.AuthResponseParser;
import com.jd.smartcloudmobilesdk.shopping.bean.ActivateAndBindDeviceRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.ActivateAndBindDeviceSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AddToCartRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AddToCartSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthQrcodeRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthQrcodeSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultSend;
import com.jd.smartcloudmobilesdk.shopping.bean.BindStatusRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.SkuInfoRecv;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;
import com.sun.net.httpserver.Headers;

import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartBuyManagerTest extends SdkTestSupport {

    @Test
    public void postSendsOneSignedRequestAndHandsBackTheAnswer() throws Exception {
        startSdk(true);
        // The counter is read before the call, so the later check proves that exactly one request
        // reached the server.
        int calls = standIn.count("smart.api.getSkuInfo", "200");
        Answer answer = new Answer();

        SmartBuyManager.post(SMART_URL + "?method=smart.api.getSkuInfo", "{\"skuId\":\"" + CATALOGUE_SKU + "\"}", answer);

        answer.await();
        assertEquals("200", AuthResponseParser.parseSkuInfo(answer.response).getCode());
        assertEquals(calls + 1, standIn.count("smart.api.getSkuInfo", "200"));
        // A 13-digit timestamp is epoch milliseconds, and 32 upper-case hex digits are a 128-bit
        // digest, the length of an MD5 hash.
        Headers headers = standIn.lastHeaders("smart.api.getSkuInfo");
        assertEquals(APP_KEY, headers.getFirst("app_key"));
        assertTrue(headers.containsKey("access_token"));
        assertTrue(headers.getFirst("timestamp").matches("\\d{13}"));
        assertTrue(headers.getFirst("signature").matches("[0-9A-F]{32}"));
    }

    @Test
    public void activationBindsTheDeviceAndKeepsTheFeedId() throws Exception {
        startSdk(true);
        // A fresh product id is used each run because the server keeps bindings for the whole JVM,
        // so a reused id could already read as bound.
        String product = "product-" + UUID.randomUUID();
        assertEquals(0, bindStatus(product).getIsBind());

        ActivateAndBindDeviceSend send = new ActivateAndBindDeviceSend();
        send.setProductUuid(product);
        send.setProductSecret("product-secret");
        Answer activated = new Answer();
        SmartBuyManager.activateAndBindDevice(send, activated);
        ActivateAndBindDeviceRecv recv = activated.await();
        assertEquals("200", recv.getCode());
        assertFalse(recv.getFeedId().isEmpty());
        // The feed id from the activation answer is also kept as the SDK's current feed id.
        assertEquals(recv.getFeedId(), AppManager.getInstance().getFeedId());
        assertEquals(1, bindStatus(product).getIsBind());

        send.setProductSecret(null);
        Answer refused = new Answer();
        SmartBuyManager.activateAndBindDevice(send, refused);
        assertNotEquals("200", refused.<ActivateAndBindDeviceRecv>await().getCode());
    }

    /**
     * Asserts that the check itself succeeded, so a failing request is not mistaken for is_bind 0.
     */
    private BindStatusRecv bindStatus(String product) throws Exception {
        Answer answer = new Answer();
        SmartBuyManager.checkTvBindStatus(product, answer);
        BindStatusRecv recv = answer.await();
        assertEquals("200", recv.getCode());
        return recv;
    }

    @Test
    public void qrSignInPollsUntilScannedAndKeepsTheTokenEncrypted() throws Exception {
        startSdk(true);
        AuthQrcodeRecv qrcode = getQrcode();
        assertFalse(qrcode.getAuthCode().isEmpty());
        // The server sends expires_in as 120 seconds, so this holds only if the SDK turns it into
        // an absolute deadline in milliseconds.
        assertTrue(qrcode.getExpiresIn() > System.currentTimeMillis());
        int notScanned = standIn.count("jingdong.smart.api.auth.getresult", 30002);
        int notFound = standIn.count("jingdong.smart.api.auth.getresult", 30004);

        // All three polls are started before any await. The expired code gets 30004 without a
        // request, because the 30004 counter rises by one only. The unknown code gets 30004 from
        // the server, and the real code is answered 30002 once, then 200.
        Answer expired = getResult("expired-code", System.currentTimeMillis() - 1);
        Answer unknown = getResult("unknown-code", qrcode.getExpiresIn());
        Answer signedIn = getResult(qrcode.getAuthCode(), qrcode.getExpiresIn());

        assertEquals("30004", expired.<AuthResultRecv>await().getCode());
        assertEquals("30004", unknown.<AuthResultRecv>await().getCode());
        assertEquals("200", signedIn.<AuthResultRecv>await().getCode());
        assertEquals(notScanned + 1, standIn.count("jingdong.smart.api.auth.getresult", 30002));
        assertEquals(notFound + 1, standIn.count("jingdong.smart.api.auth.getresult", 30004));
        // The token the SDK holds must be one the server handed out, and the stored accessTokenAES
        // value must not contain it in plain text.
        String token = AppManager.getInstance().getAccessToken();
        assertTrue(standIn.issued(token));
        String stored = PreferenceUtils.getFromLocal(context, null, "accessTokenAES", null);
        assertFalse(stored.contains(token));
    }

    @Test
    public void pollAnswerWithoutCodeKeepsPollingUntilExpiry() throws Exception {
        startSdk(false);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is swapped for a collecting one, so an exception on a background
        // thread fails the test instead of being lost. It is restored in finally so later tests
        // are not affected.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the licence check's refusal is no getresult answer, so it has no code
            Answer answer = getResult("refused-code", System.currentTimeMillis() + 3000);
            assertEquals("30004", answer.<AuthResultRecv>await().getCode());
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void statusWithoutDataKeepsItsCodeAndMessage() {
        // Shared tail for four responses: each prefix closes into a wrapper such as
        // {"smart_api_getSkuInfo_response":{"result":{"code":"30005","errorMsg":"refused"}}},
        // which has no data field.
        String result = "\":{\"result\":{\"code\":\"30005\",\"errorMsg\":\"refused\"}}}";
        AuthResultRecv authResult = AuthResponseParser.parseAuthResult("{\"jingdong_smart_api_auth_getresult_response" + result);
        AuthQrcodeRecv qrcode = AuthResponseParser.parseAuthQrcode("{\"jingdong_smart_api_auth_getqrcode_response" + result);
        BindStatusRecv bindStatus = AuthResponseParser.parseBindStatus("{\"smart_api_checkTvBindStatus_response" + result);
        SkuInfoRecv skuInfo = AuthResponseParser.parseSkuInfo("{\"smart_api_getSkuInfo_response" + result);
        assertEquals("30005", authResult.getCode());
        assertEquals("refused", authResult.getErrorMsg());
        assertEquals("30005", qrcode.getCode());
        assertEquals("refused", qrcode.getErrorMsg());
        assertEquals("30005", bindStatus.getCode());
        assertEquals("refused", bindStatus.getErrorMsg());
        assertEquals("30005", skuInfo.getCode());
        assertEquals("refused", skuInfo.getErrorMsg());
    }

    private AuthQrcodeRecv getQrcode() throws Exception {
        Answer answer = new Answer();
        SmartBuyManager.getQrcode(new AuthQrcodeSend(), answer);
        return answer.await();
    }

    /**
     * Starts the poll but does not wait, so a caller can have several polls in flight before
     * awaiting them.
     */
    private Answer getResult(String userQrcode, long expiresIn) {
        AuthResultSend send = new AuthResultSend();
        send.setUserQrcode(userQrcode);
        send.setExpiresIn(expiresIn);
        Answer answer = new Answer();
        SmartBuyManager.getResult(send, answer);
        return answer;
    }

    @Test
    public void skuInfoOfCatalogueAndUnknownSku() throws Exception {
        startSdk(true);
        SkuInfoRecv known = skuInfo(CATALOGUE_SKU);
        assertEquals("200", known.getCode());
        assertEquals("Smart TV 55", known.getSkuName());
        assertEquals("2999.00", known.getSkuPrice());
        // 999999 is not in the catalogue, so the answer must carry a non-200 code.
        assertNotEquals("200", skuInfo("999999").getCode());
    }

    private SkuInfoRecv skuInfo(String skuId) throws Exception {
        Answer answer = new Answer();
        SmartBuyManager.getSkuInfo(skuId, answer);
        return answer.await();
    }

    @Test
    public void addToCartNeedsASignedInUser() throws Exception {
        startSdk(true);
        // Without a signed-in user the cart is refused with 401. A QR sign-in polled to 200
        // supplies the token that lets the same call pass.
        assertEquals("401", addToCart().getCode());

        AuthQrcodeRecv qrcode = getQrcode();
        assertEquals("200", getResult(qrcode.getAuthCode(), qrcode.getExpiresIn()).<AuthResultRecv>await().getCode());
        assertEquals("200", addToCart().getCode());
    }

    private AddToCartRecv addToCart() throws Exception {
        AddToCartSend send = new AddToCartSend();
        send.setSkuId(CATALOGUE_SKU);
        Answer answer = new Answer();
        SmartBuyManager.addToCart(send, answer);
        return answer.await();
    }
}
