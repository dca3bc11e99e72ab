package com.jd.smartcloudmobilesdk.shopping.bean;

public class AuthResultSend {
    private String userQrcode;
    private long expiresIn;

    public String getUserQrcode() {
        return userQrcode;
    }

    public void setUserQrcode(String userQrcode) {
        this.userQrcode = userQrcode;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
