package com.jd.smartcloudmobilesdk.net;

public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(String error);
}
