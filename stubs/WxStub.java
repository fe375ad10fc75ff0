// WxStub: a plain local stand-in for WeChat OAuth (sns/oauth2/access_token, sns/userinfo),
// written from this project's callers (MemberController, WxApiUtil), not the real thing. State lives in memory.
// Run from the project root: java stubs/WxStub.java [port] (default 18082).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WxStub {

    static final Map<String, String> tokenToCode = new HashMap<>();
    static int port;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WxStub::handle);
        server.start();
        System.out.println("WxStub listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath();
        String code = q.getOrDefault("code", "");
        String out;
        // Here any non-blank code succeeds, can be used again and again, and appid and secret are
        // ignored, unlike WeChat, where each code works only once and a wrong appid or secret is
        // rejected.
        if (path.equals("/sns/oauth2/access_token") && code.isBlank()) {
            out = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        } else if (path.equals("/sns/oauth2/access_token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens kept here never expire, although the reply says expires_in 7200; WeChat
            // access tokens lapse after that time.
            tokenToCode.put(token, code);
            out = "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\""
                + UUID.randomUUID().toString().replace("-", "") + "\",\"openid\":\"" + openid(code)
                + "\",\"scope\":\"snsapi_userinfo\"" + (code.startsWith("snapshot") ? ",\"is_snapshotuser\":1}" : "}");
        } else if (path.equals("/sns/userinfo") && !tokenToCode.containsKey(q.get("access_token"))) {
            out = "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
        } else if (path.equals("/sns/userinfo")) {
            code = tokenToCode.get(q.get("access_token"));
            String openid = openid(code);
            out = "{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户" + openid.substring(openid.length() - 4)
                + "\",\"sex\":1,\"headimgurl\":\"http://127.0.0.1:" + port + "/avatar/" + openid + ".png\",\"unionid\":\"un"
                + hash("unionid:" + code) + "\"}";
        } else {
            out = "{\"errcode\":404,\"errmsg\":\"not found\"}";
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(out.contains("\"errcode\":404") ? 404 : 200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String openid(String code) {
        return "o" + hash("openid:" + code);
    }

    // a stable 24-hex-digit hash of the text (the same code always gives the same WeChat user)
    static String hash(String text) {
        UUID u = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%016x%08x", u.getMostSignificantBits(), u.getLeastSignificantBits() >>> 32);
    }
}
