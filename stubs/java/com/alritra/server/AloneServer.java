// Stand-in for the SDK maker's backend (accounts, tokens, identity bindings, user info, locale, push feedback,
// billing points, orders and consume): a small HTTP server on 127.0.0.1 that keeps all its state in memory, so
// each start begins with no accounts. Every answer is {"result":{"code":..,"info":..,...}}, code "0" being ok.
// The billing points (the game's product id -> Google SKU) come from server/billing_points.json on the class path.
package com.alritra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AloneServer {
    private static final String AVATAR_PATH = "open/v5/user/avatar/";

    private final HttpServer server;
    private final JSONObject billingPoints;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    // snsType + ":" + identity -> userId
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    // purchaseToken -> order; kept in the order they were made, so consume takes the oldest
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> avatarFiles = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    private static class Account {
        String userId;
        String userName;
        String avatar = "";
        JSONObject extend = new JSONObject();
    }

    private static class Token {
        String userId;
        String type;
    }

    private static class Order {
        String platformOrderId;
        String userId;
        String prodId;
        String prodCount;
        String cpOrderId;
        boolean consumed;
    }

    private AloneServer() throws IOException, JSONException {
        InputStream in = AloneServer.class.getClassLoader().getResourceAsStream("server/billing_points.json");
        billingPoints = new JSONObject(new String(readAll(in), "UTF-8"));
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static AloneServer start() {
        try {
            AloneServer alone = new AloneServer();
            alone.server.start();
            return alone;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<Map<String, String>>());
            }
            received.get(path).add(params);
            try {
                JSONObject result = answer(path, params);
                if (result != null) {
                    body = new JSONObject().put("result", result).toString().getBytes("UTF-8");
                } else if (avatarFiles.containsKey(path)) {
                    contentType = "image/png";
                    body = avatarFiles.get(path);
                } else {
                    status = 404;
                    body = ("no such path: " + path).getBytes("UTF-8");
                }
            } catch (JSONException | RuntimeException e) {
                status = 400;
                body = ("bad request: " + e).getBytes("UTF-8");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // The result object for a request of the protocol, or null for a path that isn't one.
    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "open/v5/user/getToken": {
                String key = p.get("snsType") + ":" + p.get("identity");
                if (!identities.containsKey(key)) {
                    if (!"tyGuest".equals(p.get("type"))) {
                        return result("2", "identity not bound");
                    }
                    Account account = new Account();
                    account.userId = String.valueOf(nextUserId++);
                    account.userName = "guest_" + account.userId;
                    accounts.put(account.userId, account);
                    identities.put(key, account.userId);
                }
                Token token = new Token();
                token.userId = identities.get(key);
                token.type = p.get("type");
                String value = UUID.randomUUID().toString();
                tokens.put(value, token);
                return ok(new JSONObject().put("token", value).put("type", token.type));
            }
            case "open/v5/user/loginByToken": {
                if (!tokens.containsKey(p.get("token"))) {
                    return result("17", "token invalid");
                }
                return ok(loginInfo(p.get("token")));
            }
            case "open/v5/user/checkIdentity": {
                boolean bound = identities.containsKey(p.get("snsType") + ":" + p.get("identity"));
                return ok(new JSONObject().put("exist", bound ? 1 : 0));
            }
            case "open/v5/user/bindSns": {
                if (!ownsToken(p)) {
                    return result("1", "user or token invalid");
                }
                String key = p.get("snsType") + ":" + p.get("identity");
                if (identities.containsKey(key) && !identities.get(key).equals(p.get("userId"))) {
                    return result("2", "identity already bound");
                }
                identities.put(key, p.get("userId"));
                return ok(loginInfo(p.get("authorCode")));
            }
            case "open/v5/user/info": {
                if (!ownsToken(p)) {
                    return result("17", "token invalid");
                }
                return ok(new JSONObject().put("userList", new JSONArray().put(loginInfo(p.get("authorCode")))));
            }
            case "open/v5/user/avatar": {
                if (!ownsToken(p)) {
                    return result("17", "token invalid");
                }
                Account account = accounts.get(p.get("userId"));
                if (p.containsKey("avatarFile")) {
                    String file = AVATAR_PATH + account.userId + ".png";
                    // MIME decoding, as Android's Base64.DEFAULT breaks its output into lines
                    avatarFiles.put(file, Base64.getMimeDecoder().decode(p.get("avatarFile")));
                    account.avatar = baseUrl() + file;
                } else {
                    account.avatar = p.get("avatar");
                }
                return ok(loginInfo(p.get("authorCode")));
            }
            case "open/v5/user/setUserInfo": {
                if (!ownsToken(p)) {
                    return result("17", "token invalid");
                }
                JSONObject extend = accounts.get(p.get("userId")).extend;
                JSONObject fields = new JSONObject(p.get("extend"));
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extend.put(key, fields.get(key));
                }
                return ok(loginInfo(p.get("authorCode")));
            }
            case "open/v5/user/localeLanguage": {
                String[] parts = p.get("locale").split("_");
                String language = parts.length > 1 && !parts[1].isEmpty() ? parts[0] + "-" + parts[1] : parts[0];
                return result("0", language);
            }
            case "open/v5/push/feedback":
                return ok(null);
            case "open/v4/pay/querygoogleBillings":
                return ok(null).put("billing_point", billingPoints);
            case "open/v5/pay/order":
                return order(p);
            case "open/v5/pay/consume":
                return consume(p);
            default:
                return null;
        }
    }

    private JSONObject order(Map<String, String> p) throws JSONException {
        JSONObject purchase = new JSONObject(p.get("purchaseData"));
        String sku = purchase.getString("productId");
        String prodId = p.get("prodId");
        if (prodId == null || prodId.isEmpty()) {
            Iterator<String> keys = billingPoints.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (sku.equals(billingPoints.optString(key))) {
                    prodId = key;
                }
            }
        }
        if (!sku.equals(billingPoints.optString(prodId))) {
            return result("3", "no billing point for " + sku);
        }
        String purchaseToken = purchase.getString("purchaseToken");
        if (!orders.containsKey(purchaseToken)) {
            Order order = new Order();
            order.platformOrderId = "P" + nextOrderId++;
            order.userId = p.get("userId");
            order.prodId = prodId;
            order.prodCount = p.get("prodCount");
            order.cpOrderId = p.get("prodOrderId");
            orders.put(purchaseToken, order);
        }
        return ok(new JSONObject().put("platformOrderId", orders.get(purchaseToken).platformOrderId));
    }

    private JSONObject consume(Map<String, String> p) throws JSONException {
        String cpOrderId = p.get("cpOrderId");
        for (Order order : orders.values()) {
            if (!order.consumed && order.userId.equals(p.get("userId")) && order.prodId.equals(p.get("prodId"))
                    && (cpOrderId == null || cpOrderId.isEmpty() || cpOrderId.equals(order.cpOrderId))) {
                order.consumed = true;
                return ok(new JSONObject().put("platformOrderId", order.platformOrderId)
                        .put("prodId", order.prodId).put("prodCount", order.prodCount)
                        .put("cpOrderId", order.cpOrderId));
            }
        }
        return result("27", "no order to consume");
    }

    // True when authorCode is a token of the account userId.
    private boolean ownsToken(Map<String, String> p) {
        Token token = tokens.get(p.get("authorCode"));
        return token != null && token.userId.equals(p.get("userId")) && accounts.containsKey(token.userId);
    }

    // The account of token as the login calls give it; loginType is the type the token was issued for.
    private JSONObject loginInfo(String token) throws JSONException {
        Token issued = tokens.get(token);
        Account account = accounts.get(issued.userId);
        return new JSONObject().put("userId", account.userId).put("token", token).put("loginType", issued.type)
                .put("userName", account.userName).put("avatar", account.avatar)
                .put("extend", account.extend);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return result("0", "ok").putOpt("data", data);
    }

    private static JSONObject result(String code, String info) throws JSONException {
        return new JSONObject().put("code", code).put("info", info);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"),
                    parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
