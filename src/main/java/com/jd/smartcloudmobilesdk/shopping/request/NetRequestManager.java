/*
 * Sends signed POST requests to the smart API. requestWithValidation first makes sure the app is
 * validated through ValidateManager and caches success in AppManager. executeRequest then builds
 * the URL with device query parameters, adds the app_key, access_token, timestamp and signature
 * headers, and enqueues the call on the shared OkHttp client. Replies come back through
 * ResponseCallback: onSuccess receives any HTTP response body, and onFailure receives transport
 * errors.
 */
package com.jd.smartcloudmobilesdk.shopping.request;

import android.os.Build;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.utils.Md5Util;
import com.jd.smartcloudmobilesdk.utils.Sha1Util;
import com.jd.smartcloudmobilesdk.utils.TimeUtils;
import com.jd.smartcloudmobilesdk.validate.ValidateManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetRequestManager {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Only getSignMethod assigns this, defaulting it to "1203". It feeds both the sign_method
     * query parameter and the signature choice, so the two always agree.
     */
    private static String signMethod;
    private static String TAG = "NetRequestManager";

    /**
     * When validation returns a code other than 200, the validation reply itself goes to
     * callback.onSuccess, so callers may get a body of a different shape. If that reply is not
     * valid JSON, neither callback runs.
     */
    public static void requestWithValidation(String url, String method, String jsonBody, ResponseCallback callback) {
        JLog.e(TAG, "paramJson: " + jsonBody);
        if(!AppManager.getInstance().isValidated()) {
            ValidateManager.sendValidateRequest(new ResponseCallback() {
                public final void onSuccess(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int code = jsonObj.optInt("code");
                        if(code == 200) {
                            AppManager.getInstance().setValidated(true);
                            executeRequest(url, method, jsonBody, callback);
                        } else {
                            AppManager.getInstance().setValidated(false);
                            if(callback != null) {
                                callback.onSuccess(response);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                public final void onFailure(String response) {
                    if(callback != null) {
                        callback.onFailure(response);
                    }

                }
            });
        } else {
            executeRequest(url, method, jsonBody, callback);
        }

    }

    private static void executeRequest(String url, String method, String jsonBody, ResponseCallback callback) {
        String requestUrl = buildRequestUrl(url, method);
        Map<String, String> headers = new HashMap<>();
        headers.put("app_key", AppManager.getInstance().getAppKey());
        headers.put("access_token", AppManager.getInstance().getAccessToken());
        String timestamp = TimeUtils.getTimestamp();
        headers.put("timestamp", timestamp);
        // The body in the signature is the exact jsonBody string that is sent, so any change to
        // the body after signing would make the signature mismatch.
        String contentData = AppManager.getInstance().getAppKey() + method + jsonBody + AppManager.getInstance().getAccessToken();
        String clientData = "Android" + AppManager.getInstance().getVersionName() + Build.MODEL + Build.VERSION.RELEASE + AppManager.getInstance().getDeviceUUID() + AppManager.getInstance().getAppMD5() + AppManager.getInstance().getPackageName() + AppManager.getInstance().getAppSignature();
        String signMethod = getSignMethod();
        String signature = "";
        // "1203" signs with MD5, "8609" with SHA-1
        if("1203".equals(signMethod)) {
            // The same timestamp sent in the header opens and closes the signed string, and the
            // algorithm name sits before the closing timestamp. The hex digest is upper-cased.
            signature = Md5Util.md5(timestamp + contentData + clientData + "MD5" + timestamp).toUpperCase();
        } else if("8609".equals(signMethod)) {
            signature = Sha1Util.sha1(timestamp + contentData + clientData + "SHA-1" + timestamp).toUpperCase();
        }

        headers.put("signature", signature);
        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).tag(buildTagJson(url, jsonBody));
        addHeaders(requestBuilder, headers);
        // An empty or null body is sent as OkHttp's empty request body, not as JSON.
        requestBuilder.post(TextUtils.isEmpty(jsonBody) ? Util.EMPTY_REQUEST : RequestBody.create(JSON_MEDIA_TYPE, jsonBody));
        Request request = requestBuilder.build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback != null) {
                    // Every HTTP status, including error statuses, goes to onSuccess with the body
                    // text.
                    callback.onSuccess(response.body().string());
                }
            }
        });
    }

    // Appends the platform, device and app query parameters to the endpoint URL
    private static String buildRequestUrl(String url, String method) {
        // An empty url gives "" rather than a query string alone.
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        Map<String, String> params = new HashMap<>();
        params.put("plat", "Android");
        params.put("hard_platform", Build.MODEL);
        params.put("plat_version", Build.VERSION.RELEASE);
        params.put("device_id", AppManager.getInstance().getDeviceUUID());
        params.put("app_flag", AppManager.getInstance().getPackageName());
        params.put("app_md5", AppManager.getInstance().getAppMD5());
        params.put("app_version", AppManager.getInstance().getVersionName());
        params.put("channel", AppManager.getInstance().getChannel());
        params.put("sign_method", getSignMethod());
        // HashMap iteration order is not fixed, so parameter order can vary between builds. A null
        // value from AppManager makes URLEncoder.encode throw.
        for(Map.Entry<String, String> entry : params.entrySet()) {
            query.append(entry.getKey()).append("=");
            query.append(URLEncoder.encode(entry.getValue())).append("&");
        }
        // method is added last without encoding, and the loop's trailing "&" separates it. Without
        // a method, the query ends in "&".
        if(!TextUtils.isEmpty(method)) {
            query.append("method=");
            query.append(method);
        }
        String queryString = query.toString();
        // params always has entries, so the query is joined with "?" or, when the url already has
        // one, with "&".
        if(!queryString.equals("")) {
            url = url + (url.contains("?") ? "&" : "?") + queryString;
        }
        return url;
    }

    private static String getSignMethod() {
        if(!"1203".equals(signMethod) && !"8609".equals(signMethod)) {
            signMethod = "1203";
        }

        return signMethod;
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.addHeader(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Attached as the OkHttp request tag. It holds the caller's url before query parameters are
     * added, together with the body.
     */
    private static String buildTagJson(String url, String jsonBody) {
        JSONObject tagJson = new JSONObject();

        try {
            tagJson.put("url", url);
            tagJson.put("jsonBody", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tagJson.toString();
    }
}
