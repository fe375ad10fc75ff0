// TjUnicomStub: a plain local stand-in for the TJ Unicom entitlement service (POST /auth),
// written from this project's caller (AuthRepo.findTjUnicomAuthInfo), not the real thing.
// Billing is not reachable from here, so no user is ever subscribed: "result":1, never 0.
// Run from the project root: java stubs/TjUnicomStub.java [port] (default 18084).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TjUnicomStub {

    static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18084;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TjUnicomStub::handle);
        server.start();
        System.out.println("TjUnicomStub listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String out;
        if (!ex.getRequestURI().getPath().equals("/auth") || !ex.getRequestMethod().equals("POST")) {
            status = 404;
            out = "{\"result\":2,\"desc\":\"not found\"}";
        } else {
            Matcher m = USER_ID.matcher(body);
            boolean hasUser = m.find() && !m.group(1).isBlank();
            out = hasUser ? "{\"result\":1,\"desc\":\"not subscribed\"}" : "{\"result\":2,\"desc\":\"bad request\"}";
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
