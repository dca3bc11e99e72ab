/*
 * Pairs one pending auth request with the handler that should receive its outcome.
 */
package com.jd.smartcloudmobilesdk.shopping.auth;

import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultSend;
import com.jd.smartcloudmobilesdk.shopping.listener.NetDataHandler;

public final class AuthSession {
    public AuthResultSend request;
    public NetDataHandler handler;
}
