/*
 * Static entry points for checking TV binding, getting auth QR codes and results, activating
 * devices, adding to cart and reading SKU info. Most methods build a JSON body from their bean
 * plus the device id from AppManager. They send it through NetRequestManager.requestWithValidation
 * with an API method name and report through NetDataHandler.netDataCallback(code, request object,
 * parsed result). The code is SUCCESS with the output of AuthResponseParser, or ERROR with a null
 * result. getResult sends nothing itself; it queues an AuthSession with AuthPoller, so its
 * callbacks come from there. A JSONException while building a body is only logged, and the request
 * is still sent with whatever fields were set before it.
 */
package com.jd.smartcloudmobilesdk.shopping;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.shopping.auth.AuthPoller;
import com.jd.smartcloudmobilesdk.shopping.auth.AuthResponseParser;
import com.jd.smartcloudmobilesdk.shopping.auth.AuthSession;
import com.jd.smartcloudmobilesdk.shopping.bean.ActivateAndBindDeviceSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AddToCartRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AddToCartSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthQrcodeSend;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultSend;
import com.jd.smartcloudmobilesdk.shopping.bean.SkuInfoRecv;
import com.jd.smartcloudmobilesdk.shopping.listener.NetDataHandler;
import com.jd.smartcloudmobilesdk.shopping.request.NetRequestManager;
import com.jd.smartcloudmobilesdk.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartBuyManager {
    /**
     * These are the first argument of every netDataCallback: 0 when the transport succeeded, -1
     * when it failed.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;

    public static String TAG = "SmartBuyManager";

    /**
     * Sends model as the body with a null method name, unlike the other calls, which always pass
     * one.
     */
    public static void post(String url, String model, ResponseCallback callback) {
        NetRequestManager.requestWithValidation(url, null, model, callback);
    }

    /**
     * 检测电视的绑定状态
     *
     * @param productUuid 产品uuid
     */
    public static void checkTvBindStatus(final String productUuid, final NetDataHandler netDataHandler) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null productUuid sends a body without
            // "product_uuid".
            json.put("product_uuid", productUuid);
            json.put("device_id", AppManager.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestManager.requestWithValidation("https://smartopen.example/endpoint", "smart.api.checkTvBindStatus", json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JLog.e(TAG, "url: https://smartopen.example/endpoint");
                JLog.e(TAG, "checkTVBindStatus:" + response);
                // The second argument is the current device id on success but productUuid on
                // failure, so handlers should not treat it as the same value in both cases.
                netDataHandler.netDataCallback(SUCCESS, AppManager.getInstance().getDeviceId(), AuthResponseParser.parseBindStatus(response));
            }

            @Override
            public void onFailure(String error) {
                JLog.e(TAG, "checkTVBindStatus:" + error);
                netDataHandler.netDataCallback(ERROR, productUuid, null);
            }
        });
    }

    /**
     * 获取二维码
     *
     * @param send 请求二维码所需参数bean
     */
    public static void getQrcode(final AuthQrcodeSend send, final NetDataHandler netDataHandler) {
        JSONObject json = new JSONObject();
        try {
            // Any getter that returns null leaves its key out of the body, because a null value
            // removes the key.
            json.put("device_id", AppManager.getInstance().getDeviceId());
            json.put("user_identity", send.getUserIdentity());
            json.put("os_type", send.getOsType());
            json.put("device_name", send.getDeviceName());
            json.put("os_ver", send.getOsVer());
            json.put("os_ver_name", send.getOsVerName());
            json.put("device_type", send.getDeviceType());
            json.put("app_name", send.getAppName());
            json.put("app_version", send.getAppVersion());
            json.put("app_channel", send.getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestManager.requestWithValidation("https://smartopen.example/endpoint", "jingdong.smart.api.auth.getqrcode", json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JLog.e(TAG, "url: https://smartopen.example/endpoint");
                JLog.e(TAG, "getQrcode:" + response);
                // The original send bean is passed back so the handler can tell which QR request
                // this answer belongs to.
                netDataHandler.netDataCallback(SUCCESS, send, AuthResponseParser.parseAuthQrcode(response));
            }

            @Override
            public void onFailure(String error) {
                JLog.e(TAG, "getQrcode:" + error);
                netDataHandler.netDataCallback(ERROR, send, null);
            }
        });
    }

    /**
     * 获取认证结果
     *
     * @param request 请求的参数bean
     */
    public static void getResult(AuthResultSend request, NetDataHandler netDataHandler) {
        // The session carries both the request and the handler, so any later callback for this
        // call is made from AuthPoller, not from this method.
        AuthSession session = new AuthSession();
        session.request = request;
        session.handler = netDataHandler;

        AuthPoller.getInstance().addSession(session);
    }

    /**
     * 激活终端设备
     */
    public static void activateAndBindDevice(final ActivateAndBindDeviceSend activateAndBindDeviceSend, final NetDataHandler netDataHandler) {
        JSONObject json = new JSONObject();
        try {
            json.put("product_uuid", activateAndBindDeviceSend.getProductUuid());
            json.put("product_secret", activateAndBindDeviceSend.getProductSecret());
            json.put("device_id", AppManager.getInstance().getDeviceId());
            // Optional fields fall back to "" so their keys are always present; product_uuid and
            // product_secret have no fallback and drop out if null.
            json.put("device_name", activateAndBindDeviceSend.getDeviceName() == null ? "" : activateAndBindDeviceSend.getDeviceName());
            json.put("feed_id", activateAndBindDeviceSend.getFeedId() == null ? "" : activateAndBindDeviceSend.getFeedId());
            json.put("mac", activateAndBindDeviceSend.getMac() == null ? "" : activateAndBindDeviceSend.getMac());
            json.put("other", activateAndBindDeviceSend.getOther() == null ? "" : activateAndBindDeviceSend.getOther());
            // A null rpc version is sent as "1.0".
            json.put("rpc_version", activateAndBindDeviceSend.getRpcVersion() == null ? "1.0" : activateAndBindDeviceSend.getRpcVersion());
        } catch (JSONException e) {
            JLog.e(TAG, "e: " + e.getMessage());
            e.printStackTrace();
        }
        NetRequestManager.requestWithValidation("https://smartopen.example/endpoint", "jingdong.jcloud.smart.activateAndBindDevice", json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JLog.e(TAG, "url: https://smartopen.example/endpoint");
                JLog.e(TAG, "activateAndBindDevice:" + response);
                // Both callbacks pass back the same bean, so a handler can match success and
                // failure to the request.
                netDataHandler.netDataCallback(SUCCESS, activateAndBindDeviceSend, AuthResponseParser.parseActivateAndBind(response));
            }

            @Override
            public void onFailure(String error) {
                JLog.e(TAG, "activateAndBindDevice:" + error);
                netDataHandler.netDataCallback(ERROR, activateAndBindDeviceSend, null);
            }
        });
    }

    /**
     * 添加到购物车
     * 调用接口后返回加车结果
     *
     * @param addToCartSend 购车bean
     */
    public static void addToCart(final AddToCartSend addToCartSend, final NetDataHandler netDataHandler) {
        final JSONObject json = new JSONObject();
        try {
            json.put("skuId", addToCartSend.getSkuId());
            json.put("unionId", addToCartSend.getUnionId());
            json.put("deviceId", AppManager.getInstance().getDeviceId());
            json.put("siteId", addToCartSend.getSiteId());
            json.put("feed_id", addToCartSend.getFeedId());
            // As with activation, optional fields default to "", while skuId, unionId, siteId and
            // feed_id have no default.
            json.put("ua", addToCartSend.getUa() == null ? "" : addToCartSend.getUa());
            json.put("ip", addToCartSend.getIp() == null ? "" : addToCartSend.getIp());
            json.put("pid", addToCartSend.getPid() == null ? "" : addToCartSend.getPid());
            json.put("requestId", addToCartSend.getRequestId() == null ? "" : addToCartSend.getRequestId());
            json.put("adSpace", addToCartSend.getAdSpace() == null ? "" : addToCartSend.getAdSpace());
            json.put("adMmaterialId", addToCartSend.getAdMmaterialId() == null ? "" : addToCartSend.getAdMmaterialId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppManager.getInstance().getRequestId();
        NetRequestManager.requestWithValidation("https://smartopen.example/endpoint", "smart.api.addToCart", json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The response is parsed before the log lines, and the parsed bean is what the
                // handler receives on success.
                AddToCartRecv addToCartRecv = AuthResponseParser.parseAddToCart(response);
                JLog.e(TAG, "url: https://smartopen.example/endpoint");
                JLog.e(TAG, "addToCartResponse:" + response);
                netDataHandler.netDataCallback(SUCCESS, addToCartSend, addToCartRecv);
            }

            @Override
            public void onFailure(String error) {
                JLog.e(TAG, "addToCartResponse:" + error);
                netDataHandler.netDataCallback(ERROR, addToCartSend, null);
            }
        });
    }

    /**
     * 获取商品信息
     *
     * @param skuId 商品skuID
     */
    public static void getSkuInfo(final String skuId, final NetDataHandler netDataHandler) {
        JSONObject json = new JSONObject();
        try {
            // A null skuId leaves the body as "{}", since the key is removed.
            json.put("skuId", skuId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequestManager.requestWithValidation("https://smartopen.example/endpoint", "smart.api.getSkuInfo", json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JLog.e(TAG, "url: https://smartopen.example/endpoint");
                JLog.e(TAG, "getSkuInfo:" + response);
                SkuInfoRecv skuInfoRecv = AuthResponseParser.parseSkuInfo(response);
                // The raw skuId is passed back in both callbacks, which lets the handler match
                // concurrent lookups.
                netDataHandler.netDataCallback(SUCCESS, skuId, skuInfoRecv);
            }

            @Override
            public void onFailure(String error) {
                JLog.e(TAG, "getSkuInfo:" + error);
                netDataHandler.netDataCallback(ERROR, skuId, null);
            }
        });
    }
}
