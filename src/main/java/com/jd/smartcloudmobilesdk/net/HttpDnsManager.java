/*
 * Resolves a fixed set of hosts to IP addresses through an HTTP DNS service and keeps each answer
 * in local preferences, in the "http_dns" store keyed by host. replaceHostWithIp reads the cached
 * JSON record (ip, ttl, time) for a URL's host and swaps the host for the IP. When that record has
 * used up 75% of its ttl, it also starts fetchHttpDnsRecords, but the current call still uses the
 * old record. fetchHttpDnsRecords sends one request for every host. Its callback stamps each
 * returned record with the local save time. The fetchingHosts flag, shared through the single
 * instance, stops a second fetch from starting until the first one answers.
 */
package com.jd.smartcloudmobilesdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.utils.Md5Util;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过httpDNS查询host对应的ip，并缓存在本地，请求时用缓存的ip替换host
 */
public final class HttpDnsManager {
    /**
     * These are joined with commas into the single "dn" parameter, so one request covers every
     * host.
     */
    private static final String[] smartHosts = {"smartopen.example", "gw.smart.example", "sbappgw.example", "smart-applive.example", "smarth5.example"};
    /**
     * Set before a fetch starts and cleared in both callbacks; while it is true,
     * fetchHttpDnsRecords returns at once.
     */
    private boolean fetchingHosts;

    private HttpDnsManager() {
    }

    /**
     * The instance is created when InstanceHolder is first initialised, which happens on the first
     * call here; JVM class initialisation makes that happen once.
     */
    public static HttpDnsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 缓存达到ttl的75%时异步更新缓存；有缓存的ip时用ip替换host，否则返回原URL
     */
    public final String replaceHostWithIp(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A string with no parseable host, such as "abc" with no scheme, is used whole as the
        // cache key.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            host = url;
        }

        try {
            // A cache miss returns the empty default, so before any fetch has stored a record,
            // URLs pass through unchanged.
            String infoStr = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(), "http_dns", host, "");
            if (TextUtils.isEmpty(infoStr)) {
                return url;
            }
            JSONObject info = new JSONObject(infoStr);
            int ttl = info.optInt("ttl");
            long time = info.optLong("time");
            // Age is compared in milliseconds: with ttl 300 the limit is 300 × 0.75 × 1000 =
            // 225000 ms, so a record saved 230 s ago triggers a refresh. A missing ttl reads as 0,
            // so any age above zero refreshes, and a missing time reads as 0, which always
            // refreshes.
            if (System.currentTimeMillis() - time > ttl * 0.75 * 1000) {
                JLog.e("HttpDNS", "缓存达到了ttl的75%，即将更新httpDNS");
                fetchHttpDnsRecords();
            }

            String ip = info.optString("ip");
            if (TextUtils.isEmpty(ip)) {
                return url;
            }

            return url.replaceFirst(Pattern.quote(host), ip);
        } catch (Exception e) {
            // Any parse or lookup error falls through to returning the original URL.
            e.printStackTrace();
        }

        return url;
    }

    public final void fetchHttpDnsRecords() {
        if (fetchingHosts) {
            return;
        }

        fetchingHosts = true;
        StringBuilder dnBuilder = new StringBuilder();
        int size = smartHosts.length;
        for (int i = 0; i < size; i++) {
            dnBuilder.append(smartHosts[i]);
            if (i != size - 1) {
                dnBuilder.append(",");
            }
        }
        String dn = dnBuilder.toString();
        String secret = "YOUR_HTTP_DNS_SECRET";
        long t = System.currentTimeMillis();
        // The hash joins dn, the secret and t with "-", and t is also sent as its own parameter,
        // so the value used in the hash travels with the request.
        String s = Md5Util.md5(dn + "-" + secret + "-" + t);

        Map<String, Object> params = new HashMap<>(3);
        params.put("dn", dn);
        params.put("t", t);
        params.put("s", s);

        Map<String, String> headers = new HashMap<>(1);
        // The request goes to a literal IP address, so the service name travels only in this Host
        // header.
        headers.put("Host", "playdns.example");

        HttpRequest.request(false, "http://203.0.113.10/105/d", headers, params, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                // The flag is cleared before parsing, so a malformed body cannot leave later
                // fetches blocked.
                fetchingHosts = false;
                try {
                    JLog.e("HttpDNS", "getIpByHosts response = " + content);
                    JSONArray array = new JSONArray(content);
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject info = array.optJSONObject(i);
                        // The time stored here is the local clock at save, which is what
                        // replaceHostWithIp measures age against. A non-object array element gives
                        // null here, and the resulting exception is caught below, which skips the
                        // remaining entries.
                        info.put("time", System.currentTimeMillis());
                        // This overwrites any earlier record for the same host, keyed by the
                        // record's own "host" field.
                        PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(), "http_dns", info.optString("host"), info.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                fetchingHosts = false;
                JLog.e("HttpDNS", "getIpByHosts response = " + error);
            }
        });
    }

    private static final class InstanceHolder {
        private static final HttpDnsManager INSTANCE = new HttpDnsManager();
    }
}
