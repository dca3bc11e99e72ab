package com.jd.smartcloudmobilesdk.shopping.listener;

/**
 * 由应用实现，接收SmartBuyManager的请求结果
 */
public interface NetDataHandler {

    /**
     * @param status SmartBuyManager.SUCCESS或SmartBuyManager.ERROR
     */
    void netDataCallback(int status, Object send, Object recv);
}
