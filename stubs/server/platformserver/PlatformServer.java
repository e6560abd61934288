/*
 * Stand-in for the game's platform server: the login server (/sdk/..., /user/...: time, switch
 * config, agreement, guest/cookie/third-party login, bind, inherit codes, user extras, orders,
 * purchase posts, version), the tracking collector (/c.gif) and the pay-log collector
 * (/api/timing). A plain HTTP server on 127.0.0.1:18765 (JDK com.sun.net.httpserver) that keeps
 * accounts, cookies, tokens, inherit codes, binds and orders in memory.
 * Tests and the example call PlatformServer.start(). To run it alone (it keeps serving):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=platformserver.PlatformServer
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformServer implements HttpHandler {
    public static final int PORT = 18765;
    static final String BASE = "http://127.0.0.1:" + PORT;

    private static PlatformServer instance;

    /** One player account. binds holds "GOOGLE", "FB", "TWITTER". */
    private static class Account {
        String username;
        String token;
        String cookie;
        Set<String> binds = new LinkedHashSet<String>();
        /** "1" while the player's request to delete the account is pending. */
        String applyDel = "0";
    }

    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Account> byDevice = new HashMap<String, Account>();
    private final Map<String, Account> byName = new HashMap<String, Account>();
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private final Map<String, Account> byThird = new HashMap<String, Account>();
    private final Map<String, Account> byCode = new HashMap<String, Account>();
    private final Set<String> orders = new LinkedHashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private int accounts;

    public static synchronized PlatformServer start() {
        if (instance == null) {
            try {
                PlatformServer server = new PlatformServer();
                final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/", server);
                // Started from a daemon thread, so the server's thread is a daemon too and never
                // keeps a test or example JVM alive (main blocks on its own).
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        http.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("platform server on " + BASE);
        Thread.currentThread().join();
    }

    /** The player asks (or no longer asks), outside the game, to delete that account; logins flag it meanwhile. */
    public synchronized void requestDeletion(String username, boolean pending) {
        byName.get(username).applyDel = pending ? "1" : "0";
    }

    /** Decoded params of every request received on that path (without query), in order. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(readBody(exchange.getRequestBody()), params);
        String body;
        synchronized (this) {
            List<Map<String, String>> list = received.get(path);
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
                received.put(path, list);
            }
            list.add(Collections.unmodifiableMap(params));
            body = answer(path, params);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (body == null) {
            status = 404;
            body = "not found";
            type = "text/plain; charset=utf-8";
        } else if (body.startsWith("<")) {
            type = "text/html; charset=utf-8";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/sdk/gettime":
                return "{\"time\":" + now() + "}";
            case "/sdk/switch/getSwitch":
                String s = "{\"isshowicon\":1,\"status\":1,\"msg\":\"\"}";
                return "{\"errornu\":0,\"data\":{\"facebook\":" + s + ",\"google\":" + s + ",\"twitter\":" + s
                        + ",\"inheritcode\":" + s + ",\"guest\":" + s + ",\"userlogin\":" + s + ",\"userreg\":" + s
                        + "},\"bocelog\":{\"reportUrl\":{\"reportUrl\":" + q(BASE) + "}}}";
            case "/sdk/help/getagreeversion":
                String agreement = q(BASE + "/sdk/help/agreement");
                return "{\"errornu\":0,\"errordesc\":\"\",\"data\":{\"status\":1,\"version\":\"1\",\"agreeUrl\":"
                        + agreement + ",\"privacyUrl\":" + agreement + ",\"entranceUrl\":" + agreement + "}}";
            case "/sdk/help/agreement":
                return html("Terms and privacy", "Terms of service and privacy policy (version 1).");
            case "/sdk/sdklogin":
                return sdkLogin(p);
            case "/sdk/bindaccount":
                return bind(p);
            case "/sdk/acinherit":
                return inherit(p);
            case "/sdk/getuserextra":
                return userExtra(p);
            case "/sdk/createorder":
                return createOrder(p);
            case "/sdk/getversion/getversion":
                return "{\"errornu\":0,\"data\":{\"version\":\"1.0\",\"url\":" + q(BASE + "/") + "}}";
            case "/user/sdklogin":
                return html("User center", "Account " + get(p, "username") + " (" + get(p, "action") + ")");
            case "/c.gif":
                return "{\"error_code\":0,\"timestamp\":" + now() + "}";
            case "/api/timing":
                return "{\"errornu\":0}";
            default:
                if (path.matches("/sdk/sdkexchange/google/[^/]+/android")) {
                    return exchange(p);
                }
                return null;
        }
    }

    private String sdkLogin(Map<String, String> p) {
        String action = get(p, "action");
        if (action.equals("devicelogin")) {
            Account a = byDevice.get(get(p, "deviceid"));
            if (a == null) {
                a = newAccount("guest");
                byDevice.put(get(p, "deviceid"), a);
            }
            if (!a.binds.isEmpty()) {
                return "{\"errornu\":1052,\"errordesc\":\"account is bound, sign in with "
                        + a.binds.iterator().next() + "\",\"data\":{\"bindSsosType\":" + array(a.binds) + "}}";
            }
            return login(a);
        }
        if (action.equals("cookielogin")) {
            Account a = byName.get(get(p, "username"));
            if (a == null || !get(p, "cookie").equals(a.cookie)) {
                return fail(1003, "cookie expired, please sign in again");
            }
            return login(a);
        }
        String third = thirdType(action);
        if (third == null) {
            return fail(1000, "unknown action " + action);
        }
        String key = third + ":" + get(p, action.equals("fb") ? "fbtoken" : "token");
        Account a = byThird.get(key);
        if (a == null) {
            a = newAccount(action);
            a.binds.add(third);
            byThird.put(key, a);
        }
        return login(a);
    }

    private String bind(Map<String, String> p) {
        Account a = byToken.get(get(p, "token"));
        if (a == null) {
            return fail(1001, "unknown token");
        }
        String third = thirdType(get(p, "type"));
        if (third == null) {
            return fail(1000, "unknown type " + get(p, "type"));
        }
        a.binds.add(third);
        byThird.put(third + ":" + get(p, "thirdtoken"), a);
        return ok(a);
    }

    private String inherit(Map<String, String> p) {
        if (get(p, "action").equals("getcode")) {
            Account a = byToken.get(get(p, "token"));
            if (a == null) {
                return fail(1001, "unknown token");
            }
            String code;
            do {
                code = newId(8);
            } while (byCode.containsKey(code));
            byCode.put(code, a);
            return "{\"errornu\":0,\"errordesc\":\"\",\"data\":{\"inheritcode\":" + q(code) + "}}";
        }
        if (get(p, "action").equals("inherit")) {
            Account a = byCode.remove(get(p, "inheritcode"));
            if (a == null) {
                return fail(1004, "unknown inherit code");
            }
            byDevice.values().remove(a);
            byDevice.put(get(p, "deviceid"), a);
            return ok(a);
        }
        return fail(1000, "unknown action " + get(p, "action"));
    }

    private String userExtra(Map<String, String> p) {
        Account a = byToken.get(get(p, "token"));
        if (a == null) {
            return fail(1001, "unknown token");
        }
        return "{\"errornu\":0,\"data\":{\"isBindSsos\":\"" + (a.binds.isEmpty() ? 0 : 1)
                + "\",\"isRealname\":\"0\",\"isBindPhone\":\"0\",\"bindSsos\":" + array(a.binds) + "}}";
    }

    private String createOrder(Map<String, String> p) {
        if (!byToken.containsKey(get(p, "token"))) {
            return "{\"ret\":\"fail\",\"msg\":\"unknown token\"}";
        }
        String id = "SO" + newId(12);
        orders.add(id);
        String skuType = get(p, "product_type").equals("subs") ? "subs" : "inapp";
        return "{\"ret\":\"ok\",\"id\":" + q(id) + ",\"skuType\":" + q(skuType) + "}";
    }

    private String exchange(Map<String, String> p) {
        String action = get(p, "action");
        if (action.equals("purchasepost") || action.equals("purchaseconfirm")) {
            if (!orders.contains(get(p, "sdk_order_id"))) {
                return "{\"errorno\":1,\"errordesc\":\"unknown order " + esc(get(p, "sdk_order_id")) + "\"}";
            }
            return "{\"errorno\":0,\"errordesc\":\"\"}";
        }
        if (action.equals("purchaserestoring")) {
            return "{\"errorno\":0,\"errordesc\":\"\"}";
        }
        return "{\"errorno\":1,\"errordesc\":\"unknown action " + esc(action) + "\"}";
    }

    private Account newAccount(String prefix) {
        Account a = new Account();
        a.username = prefix + (++accounts);
        byName.put(a.username, a);
        return a;
    }

    /** A login issues a new token and cookie; earlier tokens stay valid, earlier cookies don't. */
    private String login(Account a) {
        a.token = newId(32);
        a.cookie = newId(32);
        byToken.put(a.token, a);
        return ok(a);
    }

    private String ok(Account a) {
        return "{\"errornu\":0,\"errordesc\":\"\",\"data\":{\"username\":" + q(a.username) + ",\"token\":" + q(a.token)
                + ",\"cookie\":" + q(a.cookie) + ",\"bindSsos\":" + (a.binds.isEmpty() ? 0 : 1)
                + ",\"bindSsosType\":" + array(a.binds) + ",\"applyDel\":" + q(a.applyDel) + "}}";
    }

    private static String fail(int errornu, String text) {
        return "{\"errornu\":" + errornu + ",\"errordesc\":" + q(text) + "}";
    }

    private static String thirdType(String action) {
        if (action.equals("google") || action.equals("fb") || action.equals("twitter")) {
            return action.toUpperCase();
        }
        return null;
    }

    private String newId(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    private static String array(Set<String> values) {
        StringBuilder sb = new StringBuilder("[");
        for (String v : values) {
            sb.append(sb.length() > 1 ? "," : "").append(q(v));
        }
        return sb.append("]").toString();
    }

    private static String q(String s) {
        return "\"" + esc(s) + "\"";
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void decode(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
