/*
 * Confirms the app key with the server unless AppManager already reports the app as validated.
 * Otherwise it sends a signed request and records the outcome through setValidated, which persists
 * it. sendValidateRequest builds the timestamp, app key, identity and signature parameters from
 * AppManager and hands the response to whatever callback it is given.
 */
package com.jd.smartcloudmobilesdk.validate;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.HttpRequest;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidateManager {

    public static void validateApp() {

        if (!AppManager.getInstance().isValidated()) {

            sendValidateRequest(new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    JLog.e("ValidateManager", "validateApp response = " + result);

                    try {
                        JSONObject json = new JSONObject(result);
                        int resultCode = json.optInt("code");
                        // Only code 200 stores true. Any other code stores false, including a
                        // missing code, for which optInt gives 0. Unparsable JSON and network
                        // failures leave the stored flag unchanged, so the next validateApp call
                        // sends the request again.
                        if (resultCode == 200) {
                            AppManager.getInstance().setValidated(true);
                        } else {
                            AppManager.getInstance().setValidated(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result) {
                    JLog.e("ValidateManager", "validateApp response = " + result);
                }
            });
        }
    }

    public static void sendValidateRequest(ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();

        // A single timestamp feeds all three parameters because identity and signature are hashes
        // that include it. Each getAuthSignature call recomputes the hash, and the logged value
        // matches the sent one only because the same timestamp is passed.
        String timestamp = TimeUtils.getTimestamp();

        params.put("timestamp", timestamp);
        params.put("client_id", AppManager.getInstance().getAppKey());
        params.put("identity", AppManager.getInstance().getAuthIdentity(timestamp));
        params.put("signature", AppManager.getInstance().getAuthSignature(timestamp));

        JLog.e("ValidateManager", "AppKey=" + AppManager.getInstance().getAppKey());
        JLog.e("ValidateManager", "Signature=" + AppManager.getInstance().getAuthSignature(timestamp));

        HttpRequest.request(false, "https://service.example/validate/validateApp", null, params, callback);
    }
}
