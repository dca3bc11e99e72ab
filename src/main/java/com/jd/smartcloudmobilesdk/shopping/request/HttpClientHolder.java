package com.jd.smartcloudmobilesdk.shopping.request;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * NetRequestManager共用的OkHttpClient，TLS连接只启用TLSv1.1和TLSv1.2
 */
public final class HttpClientHolder {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
                SSLSocketFactory socketFactory = new Tls12SocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                client = new OkHttpClient.Builder().sslSocketFactory(socketFactory, trustManager).build();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return client;
    }
}
