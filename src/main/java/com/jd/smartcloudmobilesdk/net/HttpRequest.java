package com.jd.smartcloudmobilesdk.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步HTTP请求，HTTPS证书经HttpsTrustManager校验
 */
public final class HttpRequest {
    private static final OkHttpClient client = createClient();

    public static void request(boolean isGet, String url, Map<String, ?> params, ResponseCallback callback) {
        request(isGet, url, null, params, callback);
    }

    public static void request(boolean isGet, String url, Map<String, String> headers, Map<String, ?> params,
                               final ResponseCallback callback) {
        Request.Builder builder = new Request.Builder();
        if (isGet) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.url(urlBuilder.build());
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.url(url).post(formBuilder.build());
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onSuccess(response.body().string());
            }
        });
    }

    private static OkHttpClient createClient() {
        try {
            HttpsTrustManager trustManager = new HttpsTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
