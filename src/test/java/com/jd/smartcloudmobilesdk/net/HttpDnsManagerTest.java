/*
 * Checks that HttpDnsManager swaps the host of a listed URL for its resolved IP and leaves other
 * hosts alone. It also checks that an aged cached record still serves its IP while a fresh lookup
 * is fetched and saved afterwards.
 */
package com.jd.smartcloudmobilesdk.net;

import static org.junit.Assert.assertEquals;

import com.jd.smartcloudmobilesdk.SdkTestSupport;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;

public class HttpDnsManagerTest extends SdkTestSupport {

    /**
     * The cached record for the host, read as the JSON stored in the http_dns preferences, or an
     * empty object when none is saved.
     */
    private JSONObject record() throws Exception {
        return new JSONObject(PreferenceUtils.getFromLocal(context, "http_dns", "smartopen.example", "{}"));
    }

    @Test
    public void listedHostsGetTheirIpAndRecordsAreRenewedPastThreeQuartersOfTtl() throws Exception {
        startSdk(true);
        HttpDnsManager dns = HttpDnsManager.getInstance();
        await("HTTP DNS records", () -> dns.replaceHostWithIp(SMART_URL).equals("https://127.0.0.1/endpoint"));
        assertEquals("https://api.example/endpoint", dns.replaceHostWithIp("https://api.example/endpoint"));

        JSONObject record = record();
        // Ttl seconds times 800 ms ages the stamp to 80% of the record's lifetime, so a ttl of 600
        // moves it back 480 000 ms.
        long aged = System.currentTimeMillis() - record.getInt("ttl") * 800L;
        PreferenceUtils.saveToLocal(context, "http_dns", "smartopen.example", record.put("time", aged).toString());
        // Baseline of successful lookups, so the wait below sees a new fetch and not an old one.
        int fetches = standIn.count("dns", 200);

        assertEquals("https://127.0.0.1/endpoint", dns.replaceHostWithIp(SMART_URL));
        await("renewed record", () -> standIn.count("dns", 200) > fetches && record().optLong("time") > aged);
    }
}
