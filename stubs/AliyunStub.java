// AliyunStub: a plain local stand-in for Aliyun SMS (Dysmsapi SendSms) and number auth (Dypnsapi GetMobile),
// written from this project's callers (the Aliyun Java SDK in SmsUtil and UserRepo), not the real thing.
// HTTPS with a self-signed certificate made here (target/aliyun-stub.p12, password changeit). Signatures are
// not checked; state lives in memory. Run from the project root: java stubs/AliyunStub.java [port] (default 18443).
// Stub only: GET /sms/<number> shows the last SendSms to that number (404 when none).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves Aliyun-style RPC calls over HTTPS on 127.0.0.1. On the first run, main makes a
 * self-signed PKCS12 key store with keytool, loads it into a TLS context and routes every path to
 * handle. handle merges query and form parameters, answers SendSms and GetMobile by fixed rules,
 * and is synchronized around lastSms, which keeps only the latest message per number.
 */
public class AliyunStub {

    static final String STORE = "target/aliyun-stub.p12";
    static final Map<String, String> lastSms = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        if (!new File(STORE).exists()) {
            new File("target").mkdirs();
            int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "aliyun-stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", STORE, "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor();
            if (rc != 0) {
                throw new IllegalStateException("keytool failed: " + rc);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STORE)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AliyunStub::handle);
        server.start();
        System.out.println("AliyunStub listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        // RPC style: the parameters come in the query string, or as a form body
        Map<String, String> p = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath();
        String action = p.getOrDefault("Action", "");
        String phone = p.getOrDefault("PhoneNumbers", "");
        String token = p.getOrDefault("AccessToken", "");
        String head = "{\"RequestId\":\"" + UUID.randomUUID().toString().toUpperCase() + "\",";
        if (path.startsWith("/sms/")) {
            String sms = lastSms.get(path.substring(5));
            send(ex, sms == null ? 404 : 200, sms == null ? "{\"Code\":\"NotFound\"}" : sms);
        } else if (action.equals("SendSms") && phone.matches("\\d{11}")) {
            lastSms.put(phone, "{\"PhoneNumbers\":" + quote(phone) + ",\"SignName\":" + quote(p.get("SignName"))
                + ",\"TemplateCode\":" + quote(p.get("TemplateCode")) + ",\"TemplateParam\":" + quote(p.get("TemplateParam")) + "}");
            long bizId = ThreadLocalRandom.current().nextLong(100000000000L, 999999999999L);
            send(ex, 200, head + "\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + bizId + "^0\"}");
        } else if (action.equals("SendSms")) {
            send(ex, 200, head + "\"Code\":\"isv.MOBILE_NUMBER_ILLEGAL\",\"Message\":\"invalid mobile number\"}");
        } else if (action.equals("GetMobile") && token.matches(".*:\\d{11}")) {
            send(ex, 200, head + "\"Code\":\"OK\",\"Message\":\"OK\",\"GetMobileResultDTO\":{\"Mobile\":\""
                + token.substring(token.length() - 11) + "\"}}");
        } else if (action.equals("GetMobile")) {
            // a 4xx status makes the SDK throw ClientException (a 5xx, ServerException)
            send(ex, 400, head + "\"Code\":\"isv.INVALID_TOKEN\",\"Message\":\"invalid access token\"}");
        } else {
            send(ex, 404, head + "\"Code\":\"InvalidAction.NotFound\",\"Message\":" + quote("unknown action " + action) + "}");
        }
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
