/*
 * Pins the server's public key. checkCertificates walks a certificate chain, picks the entry whose
 * subject matches a stored or built-in subject name, and compares that entry's hex-encoded public
 * key with a stored or built-in expected key. fetchServerCertificate refreshes the stored values:
 * it sends a signed request whose AES key is RSA-wrapped, verifies the response signature, unwraps
 * the response's AES key with an embedded RSA key, and decrypts the certificate and a check-enable
 * flag. Both methods share the server_cert preference group. A failed check clears that group, so
 * the built-in defaults apply, and then starts a new fetch.
 */
package com.jd.smartcloudmobilesdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.utils.AesUtil;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;
import com.jd.smartcloudmobilesdk.utils.HexUtil;
import com.jd.smartcloudmobilesdk.utils.JLog;
import com.jd.smartcloudmobilesdk.utils.PreferenceUtils;
import com.jd.smartcloudmobilesdk.utils.SignUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class CertChecker {

    private CertChecker() {

    }

    public static final class InstanceHolder {
        private static final CertChecker instance = new CertChecker();

        public static CertChecker getInstance() {
            return instance;
        }
    }

    /**
     * Runs only while the need_check_cert preference is true. That preference defaults to true
     * when unset and is written by fetchServerCertificate from the decrypted lower value. The
     * method throws when no chain entry matches the subject name, including an empty chain,
     * because hexPublicKey then stays null. It also throws when the matching entry's key differs.
     */
    final void checkCertificates(X509Certificate[] chain) throws CertificateException {

        if (PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(),
                "server_cert", "need_check_cert", true)) {

            // Hex encoded public key
            String hexPublicKey = null;
            // Loop over the certificates
            for (X509Certificate x509Certificate : chain) {

                String subjectName = x509Certificate.getSubjectDN().getName();
                JLog.e("CertChecker", "subjectName = " + subjectName);

                // An empty or missing stored subject means nothing has been fetched yet or the
                // group was cleared, so the built-in subject is used.
                String certSubjectName = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(),
                        "server_cert", "cert_subject_name", "");
                if (TextUtils.isEmpty(certSubjectName)) {

                    certSubjectName = "CN=*.service.example,O=EXAMPLE ORGANIZATION\\, INC.,L=beijing,ST=beijing,C=CN";
                }

                // Exact string match, and the first matching entry is the only one whose key is
                // compared.
                if (certSubjectName.equals(subjectName)) {

                    hexPublicKey = HexUtil.encode(x509Certificate.getPublicKey().getEncoded());
                    JLog.e("CertChecker", "hexPublicKey = " + hexPublicKey);
                    break;
                }
            }

            // Empty means no fetched key is stored yet, or the group was cleared after a failed
            // check, so the compiled-in expected key is used.
            String checkKey = PreferenceUtils.getFromLocal(JDSmartSDK.getInstance().getContext(),
                    "server_cert", "cert_public_key", "");
            if (TextUtils.isEmpty(checkKey)) {

                checkKey = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100D09D0F2744D0478159DC771A3BCAC2F9F45069D4862DC3AB5A8D5922D56E2482DE7515B2C6DE081F79C7D3A5791F4D1E0EA76E9A817D6DD3748C166E0A5B00587EDEA35784043F99D9F19C8BA7C2D0A9C3137D85CE515297773AF0BD3C3FF836C51280420B426DA992AB8C81E2F6102990AA36F76F6969F99290FD4DD627B9583405844FE9E4967114629CBB3D411F659FC62AE5DE2980D2E4C4867895F21EB295815D519252F5BC2C7CD160BEA0CE1B496D90FAD09C2930E0ED2C6BE346A6003128F543D47C54DE1BFDB890F797BE32862F9C32E51A88DB5751E20D55537A87A7243ABEAF5D360C96FA63691B3E61FEFAB7CA22E66A8F273229E4DFF14AEEAD0203010001";
            }

            // Check the public key with the one we trust
            if (!checkKey.replaceAll("\n", "").equals(hexPublicKey)) {

                JLog.e("CertChecker", "证书校验失败，清除缓存并更新证书");

                // On mismatch the whole server_cert group is cleared with a synchronous commit.
                // This drops the stored subject, key and check flag so the defaults take over, and
                // the exception is thrown whatever the refetch does.
                Context context = JDSmartSDK.getInstance().getContext();
                if (context != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("server_cert", Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().clear().commit();
                    }
                }
                fetchServerCertificate();

                throw new CertificateException("Certificate validation failed");
            }
        }
    }

    /**
     * The request is built as follows: a fresh AES key encrypts a fixed app name into message, the
     * AES key itself is RSA-encrypted into secret, and SignUtil signs message followed by secret.
     * If any of these steps throws, the exception is only printed, and the request is still sent
     * with an empty JSON object because the puts come last.
     */
    public final void fetchServerCertificate() {

        JSONObject requestJson = new JSONObject();
        try {

            String appName = "weilian";
            String version = "2.0";

            // Parsed as an X.509-encoded RSA public key. The same constant is repeated in the
            // response handler, so the two must change together.
            String serverPublicKey = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100A583415D2C3E75F81B8A05167BB8A7DD62B3DC4353C2AB92121F1E65E826F71CCCFAB16778D4658603F5DF34CE46DA2D0B54EBAE4BDDD5731B374C9C9414C98BEC4D70C82A2E266846587644FB81E62636608985DADC50199EF6F939BECD85D3E4FAB6DFDF9DF209AA6E88985CE81734EDCB923F8CA176BAB62810E9CD919C200CF1FA825B1101AE48578A797E6BEDC750F00ACFDE6453FEC90440AD4B0AEAB49816FBD27A9486B19656620A60FAEA987ACE44FB457A37A97CE9BD30E6236633AC34880A83E832B52573D009C90E4B29DF2C8C37413A55ACA889FD925A2B1D9D1F96B9EA2B3D1EA49923412D4209D1031BF8E5539E75DD7DA2AFD2EE10D9EA9D0203010001";
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(HexUtil.decode(serverPublicKey));
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
            byte[] aesKey = AesUtil.generateKey();
            byte[] bytes = AesUtil.encrypt(aesKey, appName);
            String message = HexUtil.encode(bytes);
            // The AES key travels RSA-encrypted with the server's public key
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bytes = cipher.doFinal(aesKey);
            String secret = HexUtil.encode(bytes);
            String signature = SignUtil.sign(message + secret);

            requestJson.put("version", version);
            requestJson.put("message", message);
            requestJson.put("secret", secret);
            requestJson.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();
        String domain = "service.example";
        String url = "https://service.example/c/service/getLastCertificateByDomainV2";
        params.put("domain", domain);
        // The request JSON is serialised to a string and sent as an ordinary form parameter next
        // to the domain.
        params.put("json", requestJson.toString());
        HttpRequest.request(false, url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JLog.e("CertChecker", "getLastCertificateByDomain onSuccess response = " + response);

                // Responses that CommonUtil.isSuccess rejects leave every stored value unchanged.
                if (!CommonUtil.isSuccess(response)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Fields are read from the nested result object, and optString yields empty
                    // strings for absent fields.
                    jsonObject = jsonObject.optJSONObject("result");

                    String version = jsonObject.optString("version");
                    String secret = jsonObject.optString("secret");
                    String signature = jsonObject.optString("signature");
                    String certificate = jsonObject.optString("certificate");
                    String lower = jsonObject.optString("lower");

                    // The signature must equal SignUtil.sign over secret followed by certificate,
                    // mirroring the request's message-plus-secret order. On mismatch nothing is
                    // stored.
                    boolean checkResult = signature.equals(SignUtil.sign(secret + certificate));
                    if (!checkResult) {
                        JLog.e("CertChecker", "签名不对！验证签名失败");
                        return;
                    }

                    String serverPublicKey = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100A583415D2C3E75F81B8A05167BB8A7DD62B3DC4353C2AB92121F1E65E826F71CCCFAB16778D4658603F5DF34CE46DA2D0B54EBAE4BDDD5731B374C9C9414C98BEC4D70C82A2E266846587644FB81E62636608985DADC50199EF6F939BECD85D3E4FAB6DFDF9DF209AA6E88985CE81734EDCB923F8CA176BAB62810E9CD919C200CF1FA825B1101AE48578A797E6BEDC750F00ACFDE6453FEC90440AD4B0AEAB49816FBD27A9486B19656620A60FAEA987ACE44FB457A37A97CE9BD30E6236633AC34880A83E832B52573D009C90E4B29DF2C8C37413A55ACA889FD925A2B1D9D1F96B9EA2B3D1EA49923412D4209D1031BF8E5539E75DD7DA2AFD2EE10D9EA9D0203010001";
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(HexUtil.decode(serverPublicKey));
                    PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
                    byte[] bytes = HexUtil.decode(secret);
                    // Recover the AES key the server wrapped with its private key
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, publicKey);
                    bytes = cipher.doFinal(bytes);
                    // The same recovered AES key decrypts both the certificate bytes and the lower
                    // flag.
                    byte[] cert = AesUtil.decrypt(bytes, HexUtil.decode(certificate));

                    String lowerStr = null;

                    // When decryption returns null, need_check_cert keeps its previous value, or
                    // its default of true. Only the exact text 1 enables checking, and any other
                    // decrypted text turns checking off.
                    byte[] lowerBytes = AesUtil.decrypt(bytes, HexUtil.decode(lower));
                    if (lowerBytes != null) {

                        lowerStr = new String(lowerBytes);
                        boolean isCheck = "1".equals(lowerStr);
                        // Saved before the certificate is parsed, so the new flag persists even if
                        // parsing below throws.
                        PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(),
                                "server_cert", "need_check_cert", isCheck);

                        JLog.e("CertChecker", "lower = " + lowerStr + " isCheck = " + isCheck);
                    }

                    // If cert is null or is not a valid X.509 encoding, the exception is caught,
                    // and neither the subject nor the key is updated.
                    InputStream in = new ByteArrayInputStream(cert);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate theCert = (X509Certificate) cf.generateCertificate(in);

                    // The properties below are only logged, except the subject name and the public
                    // key, which are stored for checkCertificates.
                    String type = theCert.getType();
                    JLog.e("CertChecker", "类型:" + type);
                    String ver = Integer.toString(theCert.getVersion());
                    JLog.e("CertChecker", "版本:" + ver);
                    String subject = theCert.getSubjectDN().getName();
                    JLog.e("CertChecker", "标题:" + subject);
                    // Stored in the same getSubjectDN().getName() form that checkCertificates
                    // compares against with equals.
                    PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(),
                            "server_cert", "cert_subject_name", subject);
                    String notBefore = theCert.getNotBefore().toString();
                    JLog.e("CertChecker", "开始有效日期:" + notBefore);
                    String notAfter = theCert.getNotAfter().toString();
                    JLog.e("CertChecker", "截止日期:" + notAfter);
                    Date date = theCert.getNotAfter();
                    JLog.e("CertChecker", "截止日期:" + date.getTime());
                    String serialNumber = theCert.getSerialNumber().toString(16);
                    JLog.e("CertChecker", "序列号:" + serialNumber);
                    String issuer = theCert.getIssuerDN().getName();
                    JLog.e("CertChecker", "发行者名:" + issuer);
                    String sigAlg = theCert.getSigAlgName();
                    JLog.e("CertChecker", "签名算法:" + sigAlg);
                    String sigHex = HexUtil.encode(theCert.getSignature());
                    JLog.e("CertChecker", "签名:" + sigHex);
                    String keyAlgorithm = theCert.getPublicKey().getAlgorithm();
                    JLog.e("CertChecker", "公钥算法:" + keyAlgorithm);
                    // Hex-encoded exactly as checkCertificates encodes the chain key, so a plain
                    // string comparison decides the check.
                    String certPublicKey = HexUtil.encode(theCert.getPublicKey().getEncoded());
                    JLog.e("CertChecker", "公钥：" + certPublicKey);
                    PreferenceUtils.saveToLocal(JDSmartSDK.getInstance().getContext(),
                            "server_cert", "cert_public_key", certPublicKey);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                JLog.e("CertChecker", "getLastCertificateByDomain onFailure response = " + response);
            }
        });
    }
}
