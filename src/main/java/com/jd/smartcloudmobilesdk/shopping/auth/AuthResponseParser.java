/*
 * Turns the server's JSON replies for the auth and shopping calls into result beans. Most replies
 * are nested twice: an outer object keyed by the call's response name holds a string, and
 * unwrapResult parses that string's "result" string again to reach code, errorMsg and data. Every
 * parser catches JSONException and returns its bean with whatever was set before the failure, so
 * callers always get a non-null bean whose fields may be null. parseAuthResult stores the access
 * token in AppManager, and parseActivateAndBind stores the feed id there.
 */
package com.jd.smartcloudmobilesdk.shopping.auth;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.shopping.bean.ActivateAndBindDeviceRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AddToCartRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthQrcodeRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.BindStatusRecv;
import com.jd.smartcloudmobilesdk.shopping.bean.SkuInfoRecv;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthResponseParser {

    /**
     * A missing outer key throws before any setter runs, leaving all fields unset. A missing data
     * object gives isBind 0.
     */
    public static BindStatusRecv parseBindStatus(String response) {
        BindStatusRecv statusRecv = new BindStatusRecv();

        try {
            JSONObject object = new JSONObject(response);
            String result = object.getString("smart_api_checkTvBindStatus_response");
            // If the inner string is missing or is not JSON, unwrapResult returns an empty object.
            // code and errorMsg then become empty strings instead of throwing.
            JSONObject jsonObject = unwrapResult(result);
            JSONObject data = jsonObject.optJSONObject("data");
            int isBind = data == null ? 0 : data.optInt("is_bind");
            String errorMsg = jsonObject.optString("errorMsg");
            String code = jsonObject.optString("code");
            statusRecv.setIsBind(isBind);
            statusRecv.setErrorMsg(errorMsg);
            statusRecv.setCode(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statusRecv;
    }

    public static AuthQrcodeRecv parseAuthQrcode(String response) {
        AuthQrcodeRecv recv = new AuthQrcodeRecv();

        try {
            JSONObject object = new JSONObject(response);
            String result = object.getString("jingdong_smart_api_auth_getqrcode_response");
            JSONObject resultObject = unwrapResult(result);
            JSONObject data = resultObject.optJSONObject("data");
            String errorMsg = resultObject.optString("errorMsg");
            String code = resultObject.optString("code");
            recv.setErrorMsg(errorMsg);
            recv.setCode(code);
            if(data != null) {
                String authCode = data.optString("auth_code");
                String expiresIn = data.optString("expires_in");
                recv.setAuthCode(authCode);
                if(!TextUtils.isEmpty(expiresIn)) {
                    // expires_in is in seconds and becomes an absolute millisecond deadline. For
                    // example, "120" read at now=1_000_000 gives 1_120_000. A value that is not
                    // numeric throws NumberFormatException, which this catch does not handle.
                    recv.setExpiresIn(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recv;
    }

    /**
     * Reads one of two reply shapes: the normal getresult response, or a top-level error_response
     * when the normal key is absent or empty.
     */
    public static AuthResultRecv parseAuthResult(String response) {
        AuthResultRecv resultRecv = new AuthResultRecv();

        try {
            String result = new JSONObject(response).optString("jingdong_smart_api_auth_getresult_response");
            if(TextUtils.isEmpty(result)) {
                // optInt returns 0 when the error's code is absent, which gives the string "0". If
                // error_response is also absent, code stays null.
                JSONObject errorJsonObject = new JSONObject(response).optJSONObject("error_response");
                if(errorJsonObject != null) {
                    String zhDesc = errorJsonObject.optString("zh_desc");
                    int code = errorJsonObject.optInt("code");
                    resultRecv.setCode(String.valueOf(code));
                    resultRecv.setErrorMsg(zhDesc);
                }
            } else {
                JSONObject resultObject = unwrapResult(result);
                JSONObject data = resultObject.optJSONObject("data");
                String errorMsg = resultObject.optString("errorMsg");
                String code = resultObject.optString("code");
                resultRecv.setErrorMsg(errorMsg);
                resultRecv.setCode(code);
                if(data != null) {
                    String accessToken = data.optString("access_token");
                    String expiresIn = data.optString("expires_in");
                    data.optString("refresh_token");
                    String time = data.optString("time");
                    String uid = data.optString("uid");
                    String userNick = data.optString("user_nick");
                    String avatar = data.optString("avatar");
                    // expires_in is kept here as the raw string, unlike parseAuthQrcode, which
                    // converts it to a deadline.
                    resultRecv.setExpiresIn(expiresIn);
                    resultRecv.setTime(time);
                    resultRecv.setUid(uid);
                    resultRecv.setUserNick(userNick);
                    resultRecv.setAvatar(avatar);
                    // The token is stored globally, and NetRequestManager puts it in the
                    // access_token header and the signature of every later request. A missing
                    // token is stored as an empty string.
                    AppManager.getInstance().setAccessToken(accessToken);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultRecv;
    }

    /**
     * Uses a different shape from the other parsers. The response value is an object rather than a
     * string, unwrapResult is not used, and code and message come from data.status and data.msg.
     */
    public static ActivateAndBindDeviceRecv parseActivateAndBind(String response) {
        ActivateAndBindDeviceRecv recv = new ActivateAndBindDeviceRecv();

        try {
            JSONObject object = new JSONObject(response);
            JSONObject resultObject = object.getJSONObject("jingdong_jcloud_smart_activateAndBindDevice_response");
            JSONObject dataObject = resultObject.optJSONObject("data");
            if(dataObject != null) {
                JSONObject bodyObject = dataObject.optJSONObject("result");
                if(bodyObject != null) {
                    String serverTime = bodyObject.optString("server_time");
                    String accessKey = bodyObject.optString("access_key");
                    String feedId = bodyObject.optString("feed_id");
                    recv.setAccessKey(accessKey);
                    recv.setServerTime(serverTime);
                    recv.setFeedId(feedId);
                    // The feed id is stored globally even when it is empty.
                    AppManager.getInstance().setFeedId(feedId);
                }

                String status = dataObject.optString("status");
                String msg = dataObject.optString("msg");
                recv.setCode(status);
                recv.setErrorMsg(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recv;
    }

    public static AddToCartRecv parseAddToCart(String response) {
        AddToCartRecv recv = new AddToCartRecv();

        try {
            JSONObject object = new JSONObject(response);
            JSONObject responseObject = object.getJSONObject("smart_api_addToCart_response");
            // result is parsed directly with no unwrapResult fallback, so a missing or non-JSON
            // result throws and leaves code unset.
            String result = responseObject.getString("result");
            JSONObject resultObject = new JSONObject(result);
            String errorMsg = resultObject.optString("errorMsg");
            String code = resultObject.optString("code");
            recv.setCode(code);
            recv.setErrorMsg(errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recv;
    }

    public static SkuInfoRecv parseSkuInfo(String response) {
        SkuInfoRecv recv = new SkuInfoRecv();

        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("smart_api_getSkuInfo_response");
            JSONObject resultObject = unwrapResult(result);
            String errorMsg = resultObject.optString("errorMsg");
            String code = resultObject.optString("code");
            recv.setErrorMsg(errorMsg);
            recv.setCode(code);
            // code and errorMsg are already set when getJSONObject throws for a missing data
            // object, so the bean keeps them but gets no SKU fields.
            JSONObject dataObject = resultObject.getJSONObject("data");
            if(dataObject != null) {
                String skuImg = dataObject.optString("sku_img");
                String skuPrice = dataObject.optString("sku_price");
                String skuName = dataObject.optString("sku_name");
                recv.setSkuImg(skuImg);
                recv.setSkuPrice(skuPrice);
                recv.setSkuName(skuName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recv;
    }

    /**
     * Never throws and never returns null. Any parse failure gives an empty object, whose
     * optString reads return "".
     */
    private static JSONObject unwrapResult(String result) {
        JSONObject returnObject = new JSONObject();

        try {
            JSONObject object = new JSONObject(result);
            String res = object.getString("result");
            returnObject = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnObject;
    }

}
