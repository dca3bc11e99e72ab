/*
 * An X509TrustManager that wraps the platform's default trust manager and adds a CertChecker pass
 * for server chains. The constructor takes the first X509TrustManager from the default
 * TrustManagerFactory. If none exists, or the factory fails, it throws unchecked exceptions, so no
 * instance is ever built without a delegate. Server checks run in a fixed order: system
 * validation, then guards against a missing chain, first certificate or subject, then CertChecker
 * over the whole chain. Client checks only delegate to the system manager.
 */
package com.jd.smartcloudmobilesdk.net;

import com.jd.smartcloudmobilesdk.utils.JLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 重写TrustManager的方法
 */
final class HttpsTrustManager implements X509TrustManager {
    /**
     * Never null once the constructor returns, because the constructor throws otherwise.
     */
    private X509TrustManager systemTrustManager;

    HttpsTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    systemTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }

            if (systemTrustManager == null) {
                throw new IllegalStateException("Couldn't find X509TrustManager");
            }
        } catch (GeneralSecurityException e) {
            // Checked security exceptions are wrapped, so the constructor declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        JLog.e("HttpsTrustManager", "checkClientTrusted " + " authType = " + authType);
        if (systemTrustManager != null) {
            systemTrustManager.checkClientTrusted(chain, authType);
        }
    }

    /**
     * 进行证书校验
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        JLog.e("HttpsTrustManager", "checkServerTrusted " + " authType = " + authType);
        // An empty or null chain is rejected with IllegalArgumentException rather than
        // CertificateException.
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("checkServerTrusted X509Certificate is null or empty");
        }

        // 先校验系统的证书库
        if (systemTrustManager != null) {
            // A failure here throws CertificateException, so the checks below run only on chains
            // the platform already accepts.
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        // 只检查证书链中的第一张证书
        X509Certificate certificate = chain[0];
        if (certificate == null) {
            throw new IllegalArgumentException("checkServerTrusted certificates is null");
        }
        if (certificate.getSubjectX500Principal() == null) {
            throw new IllegalArgumentException("checkServerTrusted X500Principal is null");
        }

        // 再交给CertChecker校验证书链
        CertChecker.InstanceHolder.getInstance().checkCertificates(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
