/*
 * Stand-in server, for the tests and the example only: it plays on 127.0.0.1 the
 * servers that the SDK calls and that cannot be had here (app validation,
 * certificate update, HTTP DNS and the smart-buy API), JDK only. It is no copy of
 * the real services: its licence check always refuses, and it plays the phone that
 * scans a QR code (the second poll of a code signs the user in).
 *
 * HTTPS on 127.0.0.1:443 with stubs/server.p12 (beside the trust store, under its
 * password); plain HTTP (the HTTP DNS request, sent through the http.proxyHost and
 * http.proxyPort settings) on 127.0.0.1:http.proxyPort.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The secret that the SDK's HTTP DNS request is signed with. */
    private static final String DNS_SECRET = "YOUR_HTTP_DNS_SECRET";
    private static final int DNS_TTL_SECONDS = 600;
    private static final int QRCODE_EXPIRES_SECONDS = 120;
    /** sku id to name, price and image. */
    private static final Map<String, String[]> CATALOGUE = Map.of(
            "100001", new String[]{"Smart TV 55", "2999.00", "https://img.example/100001.png"},
            "100002", new String[]{"Soundbar", "899.00", "https://img.example/100002.png"},
            "100003", new String[]{"TV Remote", "49.90", "https://img.example/100003.png"});

    private static StandInServer running;

    private final PrivateKey privateKey;
    private final X509Certificate certificate;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> answered = new ConcurrentHashMap<>();
    private final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();
    private final Map<String, Integer> qrcodePolls = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> boundDevices = new ConcurrentHashMap<>();
    private final Map<String, List<String>> carts = new ConcurrentHashMap<>();

    /** Starts the stand-in once per JVM; a later call returns the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    private StandInServer() throws Exception {
        File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, password);
        }
        privateKey = (PrivateKey) keyStore.getKey("server", password);
        certificate = (X509Certificate) keyStore.getCertificate("server");

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "Conscrypt");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        HttpServer http = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** Upper-case hex of the server's public key, the form in which the SDK pins it. */
    public String publicKeyHex() {
        return hex(certificate.getPublicKey().getEncoded());
    }

    /** How many requests for what ("validateApp", "certificate", "dns" or an API method) got this code. */
    public int count(String what, Object code) {
        return answered.getOrDefault(what + " " + code, 0);
    }

    /** The headers of the last request for what. */
    public Headers lastHeaders(String what) {
        return lastHeaders.get(what);
    }

    public boolean issued(String accessToken) {
        return tokens.contains(accessToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/validate/validateApp":
                    answer = record(exchange, "validateApp", 401, "{\"code\":401,\"msg\":\"app key is not validated\"}");
                    break;
                case "/c/service/getLastCertificateByDomainV2":
                    answer = certificate(exchange, params(body));
                    break;
                case "/105/d":
                    answer = dns(exchange, params(body));
                    break;
                case "/endpoint":
                    answer = api(exchange, exchange.getRequestURI().getRawQuery(), body);
                    break;
                default:
                    answer = null;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        byte[] bytes = (answer == null ? "{\"code\":404,\"msg\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String record(HttpExchange exchange, String what, Object code, String answer) {
        answered.merge(what + " " + code, 1, Integer::sum);
        lastHeaders.put(what, exchange.getRequestHeaders());
        return answer;
    }

    private String certificate(HttpExchange exchange, Map<String, List<String>> form) throws Exception {
        String json = first(form, "json");
        String message = field(json, "message");
        String secret = field(json, "secret");
        if (message.isEmpty() || !field(json, "signature").equals(sign(message + secret))) {
            return record(exchange, "certificate", 400, "{\"code\":400,\"msg\":\"signature mismatch\"}");
        }
        byte[] aesKey = new byte[16];
        random.nextBytes(aesKey);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        String encryptedCertificate = hex(aes.doFinal(certificate.getEncoded()));
        String lower = hex(aes.doFinal("1".getBytes(StandardCharsets.UTF_8)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, privateKey);
        String wrappedKey = hex(rsa.doFinal(aesKey));
        return record(exchange, "certificate", 200, "{\"code\":200,\"result\":{\"version\":\"" + field(json, "version")
                + "\",\"secret\":\"" + wrappedKey + "\",\"signature\":\"" + sign(wrappedKey + encryptedCertificate)
                + "\",\"certificate\":\"" + encryptedCertificate + "\",\"lower\":\"" + lower + "\"}}");
    }

    private String dns(HttpExchange exchange, Map<String, List<String>> form) throws Exception {
        String dn = first(form, "dn");
        if (dn.isEmpty() || !md5(dn + "-" + DNS_SECRET + "-" + first(form, "t")).equals(first(form, "s"))) {
            return record(exchange, "dns", 403, "{\"code\":403,\"msg\":\"signature mismatch\"}");
        }
        List<String> records = new ArrayList<>();
        for (String host : dn.split(",")) {
            records.add("{\"host\":\"" + host + "\",\"ip\":\"127.0.0.1\",\"ttl\":" + DNS_TTL_SECONDS + "}");
        }
        return record(exchange, "dns", 200, "[" + String.join(",", records) + "]");
    }

    private String api(HttpExchange exchange, String query, String body) {
        List<String> methods = params(query == null ? "" : query).getOrDefault("method", List.of());
        String method = methods.size() == 1 ? methods.get(0) : "";
        String deviceId = field(body, "device_id");
        switch (method) {
            case "jingdong.smart.api.auth.getqrcode": {
                String authCode = newId();
                qrcodePolls.put(authCode, 0);
                return result(exchange, method, "200", "", "{\"auth_code\":\"" + authCode
                        + "\",\"expires_in\":\"" + QRCODE_EXPIRES_SECONDS + "\"}");
            }
            case "jingdong.smart.api.auth.getresult": {
                String qrcode = field(body, "user_qrcode");
                Integer polls = qrcodePolls.computeIfPresent(qrcode, (code, count) -> count + 1);
                if (polls == null) {
                    return error(exchange, method, 30004, "QR code not found");
                }
                if (polls == 1) {
                    return error(exchange, method, 30002, "QR code not scanned yet");
                }
                qrcodePolls.remove(qrcode);
                String token = newId();
                tokens.add(token);
                return result(exchange, method, "200", "", "{\"access_token\":\"" + token
                        + "\",\"expires_in\":\"86400\",\"refresh_token\":\"" + newId() + "\",\"time\":\""
                        + System.currentTimeMillis() + "\",\"uid\":\"" + token.substring(0, 8)
                        + "\",\"user_nick\":\"tv-user\",\"avatar\":\"https://img.example/avatar.png\"}");
            }
            case "jingdong.jcloud.smart.activateAndBindDevice": {
                String productUuid = field(body, "product_uuid");
                String wrapper = "{\"jingdong_jcloud_smart_activateAndBindDevice_response\":{\"data\":";
                if (productUuid.isEmpty() || field(body, "product_secret").isEmpty()) {
                    return record(exchange, method, 400, wrapper
                            + "{\"status\":\"400\",\"msg\":\"product_uuid and product_secret are required\"}}}");
                }
                boundDevices.computeIfAbsent(productUuid, uuid -> ConcurrentHashMap.newKeySet()).add(deviceId);
                return record(exchange, method, 200, wrapper + "{\"status\":\"200\",\"msg\":\"\",\"result\":{\"server_time\":\""
                        + System.currentTimeMillis() + "\",\"access_key\":\"" + newId() + "\",\"feed_id\":\""
                        + Math.abs(random.nextLong()) + "\"}}}}");
            }
            case "smart.api.checkTvBindStatus": {
                boolean bound = boundDevices.getOrDefault(field(body, "product_uuid"), Set.of()).contains(deviceId);
                return result(exchange, method, "200", "", "{\"is_bind\":" + (bound ? 1 : 0) + "}");
            }
            case "smart.api.getSkuInfo": {
                String[] sku = CATALOGUE.get(field(body, "skuId"));
                if (sku == null) {
                    return result(exchange, method, "404", "SKU not found", "{}");
                }
                return result(exchange, method, "200", "", "{\"sku_name\":\"" + sku[0] + "\",\"sku_price\":\""
                        + sku[1] + "\",\"sku_img\":\"" + sku[2] + "\"}");
            }
            case "smart.api.addToCart": {
                String token = exchange.getRequestHeaders().getFirst("access_token");
                String skuId = field(body, "skuId");
                if (token == null || !tokens.contains(token)) {
                    return result(exchange, method, "401", "not signed in", "{}");
                }
                if (!CATALOGUE.containsKey(skuId)) {
                    return result(exchange, method, "404", "SKU not found", "{}");
                }
                carts.computeIfAbsent(token, user -> new ArrayList<>()).add(skuId);
                return result(exchange, method, "200", "", "{}");
            }
            default:
                return error(exchange, "unknown method", 1001, "missing, repeated or unknown method");
        }
    }

    private String result(HttpExchange exchange, String method, String code, String errorMsg, String data) {
        return record(exchange, method, code, "{\"" + method.replace('.', '_') + "_response\":{\"result\":{\"code\":\""
                + code + "\",\"errorMsg\":\"" + errorMsg + "\",\"data\":" + data + "}}}");
    }

    private String error(HttpExchange exchange, String what, int code, String message) {
        return record(exchange, what, code, "{\"error_response\":{\"code\":" + code + ",\"zh_desc\":\"" + message
                + "\",\"en_desc\":\"" + message + "\"}}");
    }

    private static Map<String, List<String>> params(String text) {
        Map<String, List<String>> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        name -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        return params.getOrDefault(name, List.of("")).get(0);
    }

    /** A string field of a flat JSON object, "" when it is missing. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/") : "";
    }

    private static String sign(String data) throws Exception {
        return md5(data).toUpperCase();
    }

    private static String md5(String data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
