// IaasStub: a plain local stand-in for the company's IaaS platform (user centre, entitlements, orders),
// written from this project's callers (UserRepo, AuthRepo, OrderRepo), not the real thing. State lives in memory.
// Run from the project root: java stubs/IaasStub.java [port] (default 18081). Known paths answer HTTP 200
// {"success":..,"code":..,"message":..,"data":..}; failures are in "success"/"code", as the callers read them.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Keeps users, logins, entitlements and orders in static in-memory collections and answers JSON
 * over plain HTTP on 127.0.0.1. handle is synchronized, so the maps see one request at a time. It
 * merges the flat JSON body read by parse with the query parameters, letting the query win on the
 * same key, and dispatches on the path; /ucenter/<uid>/bindMobile and /ucenter/<uid>/logout are
 * matched by their last segment. register and bindMobile index users under entryType:entry keys,
 * with type 1 for mobiles, and bindMobile requires a token issued by login for that uid.
 * updateAuth extends an entitlement from its current end, or from now if that end has passed, and
 * records an order; buyCount counts positive-day orders for a uid list, and orderPage pages a
 * user's orders newest first. Only unknown paths and thrown exceptions get a non-200 HTTP status,
 * 404 or 500.
 */
public class IaasStub {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)]|[^,}\\s]+)");
    static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    static class User {
        String uid = id("u"), eid = id("e"), mobile;
    }

    record Order(String bizCode, String type, int addDays, Map<String, Object> view) {
    }

    static final Map<String, User> byEntry = new HashMap<>(); // entryType + ":" + entry
    static final Map<String, User> byUid = new HashMap<>();
    static final Map<String, User> byToken = new HashMap<>(); // live logins
    static final Map<String, Map<String, Object>> auths = new HashMap<>(); // uid|bizCode|pid|type
    static final List<Order> orders = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", IaasStub::handle);
        server.start();
        System.out.println("IaasStub listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, Object> in = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                in.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath();
        String[] part = path.split("/");
        int status = 200;
        String out;
        try {
            out = switch (part.length == 4 && part[1].equals("ucenter") ? part[3] : path) {
                case "/ucenter/register" -> register(in);
                case "/ucenter/login" -> login(in);
                case "bindMobile" -> bindMobile(part[2], in);
                case "logout" -> logout(part[2]);
                case "/auth/find" -> findAuth(in);
                case "/auth/update" -> updateAuth(in);
                case "/auth/buyCount" -> buyCount(in);
                case "/order/page" -> orderPage(in);
                default -> fail(status = 404, "not found");
            };
        } catch (RuntimeException e) {
            out = fail(status = 500, e.toString());
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String register(Map<String, Object> in) {
        String key = in.get("entryType") + ":" + in.get("entry");
        if (str(in.get("entry")).isBlank()) {
            return fail(400, "entry required");
        } else if (byEntry.containsKey(key)) {
            return fail(430, "exists");
        }
        User u = new User();
        byEntry.put(key, u);
        byUid.put(u.uid, u);
        return ok(map("uid", u.uid, "eid", u.eid));
    }

    static String login(Map<String, Object> in) {
        User u = byEntry.get(in.get("entryType") + ":" + in.get("entry"));
        if (u == null) {
            return ok(List.of());
        }
        String token = id("");
        byToken.put(token, u);
        return ok(List.of(map("uid", u.uid, "eid", u.eid, "token", token, "mobile", u.mobile)));
    }

    static String bindMobile(String uid, Map<String, Object> in) {
        User u = byUid.get(uid);
        String mobile = str(in.get("text"));
        if (u == null || byToken.get(str(in.get("token"))) != u) {
            return fail(401, "invalid token");
        } else if (mobile.isBlank()) {
            return fail(400, "text required");
        } else if (byEntry.getOrDefault("1:" + mobile, u) != u) {
            return fail(430, "mobile bound to another user");
        }
        byEntry.remove("1:" + u.mobile, u);
        byEntry.put("1:" + mobile, u);
        u.mobile = mobile;
        return ok(map("uid", u.uid, "eid", u.eid, "mobile", mobile));
    }

    static String logout(String uid) {
        User u = byUid.remove(uid);
        if (u == null) {
            return fail(404, "no such uid");
        }
        byEntry.values().removeIf(v -> v == u);
        byToken.values().removeIf(v -> v == u);
        return ok(map("uid", uid));
    }

    static String findAuth(Map<String, Object> q) {
        String pid = str(q.get("pid"));
        return ok(auths.values().stream().filter(a -> a.get("uid").equals(q.get("uid"))
                && a.get("bizCode").equals(str(q.get("bizCode"))) && a.get("type").equals(str(q.get("type")))
                && (pid.isEmpty() || a.get("pid").equals(pid)) && ((LocalDateTime) a.get("endTime")).isAfter(LocalDateTime.now()))
            .sorted(Comparator.comparing((Map<String, Object> a) -> (LocalDateTime) a.get("endTime")).reversed()).toList());
    }

    static String updateAuth(Map<String, Object> in) {
        String uid = str(in.get("uid")), bizCode = str(in.get("bizCode")), pid = str(in.get("pid")), type = str(in.get("type"));
        if (uid.isBlank() || !str(in.get("addDays")).trim().matches("[-+]?\\d{1,6}")) {
            return fail(400, "uid and an integer addDays required");
        }
        int days = Integer.parseInt(str(in.get("addDays")).trim());
        LocalDateTime now = LocalDateTime.now().withNano(0);
        Map<String, Object> a = auths.computeIfAbsent(uid + "|" + bizCode + "|" + pid + "|" + type,
            k -> map("uid", uid, "pid", pid, "type", type, "bizCode", bizCode, "title", "",
                "startTime", now, "endTime", now, "createTime", now, "updateTime", now));
        if (!((LocalDateTime) a.get("endTime")).isAfter(now)) {
            a.put("startTime", now);
            a.put("endTime", now);
        }
        a.put("endTime", ((LocalDateTime) a.get("endTime")).plusDays(days));
        a.put("title", in.get("title") == null ? a.get("title") : in.get("title"));
        a.put("updateTime", now);
        Object price = str(in.get("price")).matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(str(in.get("price"))) : 0;
        orders.add(new Order(bizCode, type, days, map("uid", uid, "title", a.get("title"), "addDays", days,
            "appVer", str(in.get("appVer")), "price", price, "status", 2, "createTime", now, "updateTime", now)));
        return ok(a);
    }

    static String buyCount(Map<String, Object> in) {
        List<?> uids = in.get("uidList") instanceof List ? (List<?>) in.get("uidList") : List.of();
        return ok(orders.stream().filter(o -> uids.contains(o.view().get("uid")) && o.addDays() > 0
            && o.bizCode().equals(str(in.get("bizCode"))) && o.type().equals(str(in.get("type")))).count());
    }

    static String orderPage(Map<String, Object> q) {
        String appVer = str(q.get("appVer")), pageNo = str(q.get("pageNo")), pageSize = str(q.get("pageSize"));
        int size = pageSize.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageSize)) : 20;
        int from = pageNo.matches("\\d{1,6}") ? Math.max(0, Integer.parseInt(pageNo) - 1) * size : 0;
        List<Object> mine = new ArrayList<>();
        for (Order o : orders) {
            String ver = (String) o.view().get("appVer");
            if (o.view().get("uid").equals(q.get("uid")) && (appVer.isEmpty() || ver.isEmpty() || ver.equals(appVer))) {
                mine.add(0, o.view());
            }
        }
        return ok(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
    }

    static String ok(Object data) {
        return json(map("success", true, "code", 200, "message", "ok", "data", data));
    }

    static String fail(int code, String message) {
        return json(map("success", false, "code", code, "message", message, "data", null));
    }

    static String id(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, prefix.isEmpty() ? 32 : 16);
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        } else if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        } else if (o instanceof List) {
            return ((List<?>) o).stream().map(IaasStub::json).collect(Collectors.joining(",", "[", "]"));
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (o instanceof LocalDateTime ? TIME.format((LocalDateTime) o) : o.toString()).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    // Reads a flat JSON object: strings, arrays of strings, and other values (numbers, booleans) as their text.
    static Map<String, Object> parse(String s) {
        Map<String, Object> m = new HashMap<>();
        for (Matcher f = FIELD.matcher(s); f.find(); ) {
            if (f.group(3) != null) {
                m.put(f.group(1), unescape(f.group(3)));
            } else if (f.group(4) != null) {
                List<Object> l = new ArrayList<>();
                for (Matcher v = STRING.matcher(f.group(4)); v.find(); ) {
                    l.add(unescape(v.group(1)));
                }
                m.put(f.group(1), l);
            } else {
                m.put(f.group(1), f.group(2).equals("null") ? null : f.group(2));
            }
        }
        return m;
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
