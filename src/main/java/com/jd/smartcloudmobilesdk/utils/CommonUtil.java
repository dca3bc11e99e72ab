package com.jd.smartcloudmobilesdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {

    public static boolean isSuccess(String response) {
        try {
            return new JSONObject(response).optInt("code") == 200;
        } catch (JSONException e) {
            return false;
        }
    }
}
