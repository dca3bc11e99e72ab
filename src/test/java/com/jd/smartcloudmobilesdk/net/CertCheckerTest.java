package com.jd.smartcloudmobilesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.SdkTestSupport;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;

import org.junit.Test;

import java.util.HashMap;

public class CertCheckerTest extends SdkTestSupport {
    private static final String VALIDATE_URL = "https://service.example/validate/validateApp";

    private int startAndWaitForCertificateUpdate() throws Exception {
        int certificates = standIn.count("certificate", 200);
        startSdk(true);
        await("start-up certificate update", () -> standIn.count("certificate", 200) > certificates);
        return certificates + 1;
    }

    @Test
    public void httpsCallsPassOnlyWithThePinnedKey() throws Exception {
        int certificates = startAndWaitForCertificateUpdate();
        Answer pinned = new Answer();
        HttpRequest.request(false, VALIDATE_URL, new HashMap<String, String>(), pinned);
        pinned.await();
        assertFalse(pinned.response, pinned.failed);

        PreferenceUtils.saveToLocal(context, "server_cert", "cert_public_key", "30820122300D0609");
        Answer mismatch = new Answer();
        HttpRequest.request(false, VALIDATE_URL, new HashMap<String, String>(), mismatch);
        mismatch.await();
        try {
            assertTrue(mismatch.failed);
            assertEquals("", PreferenceUtils.getFromLocal(context, "server_cert", "cert_public_key", ""));
        } finally {
            // the mismatch asks for a new certificate until a pin is usable again
            await("a certificate update through the restored pin", () -> {
                if (PreferenceUtils.getFromLocal(context, "server_cert", "cert_public_key", "").isEmpty()) {
                    pinStandInKey();
                }
                return standIn.count("certificate", 200) > certificates;
            });
        }
    }

    @Test
    public void certificateUpdateIsAcceptedAndAnUnusableAnswerKeepsThePin() throws Exception {
        int certificates = startAndWaitForCertificateUpdate();
        int refused = standIn.count("certificate", 400);

        CertChecker.InstanceHolder.getInstance().fetchServerCertificate();

        await("certificate answer", () -> standIn.count("certificate", 200) > certificates);
        Thread.sleep(500);
        assertEquals(refused, standIn.count("certificate", 400));
        assertEquals(standIn.publicKeyHex(), PreferenceUtils.getFromLocal(context, "server_cert", "cert_public_key", ""));
        assertEquals("", PreferenceUtils.getFromLocal(context, "server_cert", "cert_subject_name", ""));
    }
}
