// Small working replacement for the app's server, which cannot be had here. It listens on
// 127.0.0.1:3080 (stubs/hosts points the app's host names at it) and serves what the app's clients
// call: logins and tokens, modules, flowcharts, videos and their posters, pages behind the token
// cookie, feedback, the newest alarm and the version. Its data comes from data.json beside it.
package appserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {
    public static final int PORT = 3080;
    private static final String COOKIE_TOKEN_KEY = "access_token";

    private static AppServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path dir;
    /** users, modules, flowcharts, videos, alarms and version, as read from data.json */
    public final ObjectNode data;
    /** feedback kept as it came, newest last */
    public final List<JsonNode> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private static class Session {
        final JsonNode user;
        final Instant expires;

        Session(JsonNode user, Instant expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    public AppServer(Path dir) throws IOException {
        this.dir = dir;
        this.data = (ObjectNode) mapper.readTree(dir.resolve("data.json").toFile());
    }

    /** The server of this JVM, started on first use. */
    public static synchronized AppServer startOnce() throws IOException {
        if (running == null) {
            running = new AppServer(Paths.get("stubs", "server"));
        }
        if (running.server == null) {
            running.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(Paths.get(args.length > 0 ? args[0] : "stubs/server"));
        appServer.start();
        System.out.println("app server on 127.0.0.1:" + PORT);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Stops answering, as a server that is down. */
    public void stop() {
        server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, failure("500", "服务器内部错误"));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.equals("/data/version") && method.equals("GET")) {
            sendJson(exchange, 200, success(data.get("version")));
        } else if (path.equals("/api/login") && method.equals("POST")) {
            login(exchange);
        } else if (path.equals("/api/logout")) {
            sendJson(exchange, 200, success(null));
        } else if (path.startsWith("/data/media/view/") && method.equals("GET")) {
            sendFile(exchange, path.substring("/data/media/view/".length()));
        } else if (path.startsWith("/page/")) {
            sendPage(exchange, path);
        } else {
            Session session = liveSession(query.get("access_token"));
            if (session == null) {
                sendJson(exchange, 200, failure("401", "登录已过期，请重新登录"));
                return;
            }
            handleWithToken(exchange, method, path, query.get("access_token"), session);
        }
    }

    private void handleWithToken(HttpExchange exchange, String method, String path, String token, Session session)
            throws IOException {
        switch (method + " " + path) {
            case "PUT /api/login":
                sessions.remove(token);
                sendJson(exchange, 200, loginInfo(session.user));
                break;
            case "GET /api/userInfo":
                sendJson(exchange, 200, success(publicUser(session.user)));
                break;
            case "GET /data/modules":
                sendJson(exchange, 200, success(data.get("modules")));
                break;
            case "GET /data/graph/list":
                sendJson(exchange, 200, success(data.get("flowcharts")));
                break;
            case "GET /data/media/list":
                sendJson(exchange, 200, success(data.get("videos")));
                break;
            case "GET /data/alarm/global":
                JsonNode alarms = data.get("alarms");
                ObjectNode message = mapper.createObjectNode();
                message.put("data", alarms.size() == 0 ? null : alarms.get(alarms.size() - 1).get("message").asText());
                sendJson(exchange, 200, success(message));
                break;
            case "POST /api/v1/ProblemFK":
                JsonNode feedback = mapper.readTree(exchange.getRequestBody());
                if (feedback.path("Title").asText("").trim().isEmpty()
                        || feedback.path("Content").asText("").trim().isEmpty()) {
                    sendJson(exchange, 200, failure("400", "标题和内容不能为空"));
                } else {
                    ObjectNode kept = ((ObjectNode) feedback).put("username", session.user.get("username").asText());
                    feedbacks.add(kept);
                    sendJson(exchange, 200, success(null));
                }
                break;
            default:
                sendJson(exchange, 404, failure("404", "未找到请求的资源"));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonNode body = mapper.readTree(exchange.getRequestBody());
        String username = body.path("username").asText("");
        String password = body.path("password").asText("");
        for (JsonNode user : data.get("users")) {
            if (user.get("username").asText().equals(username) && user.get("password").asText().equals(password)) {
                sendJson(exchange, 200, loginInfo(user));
                return;
            }
        }
        sendJson(exchange, 200, failure("401", "用户名或密码错误"));
    }

    /** Issues a fresh token for user. */
    private ObjectNode loginInfo(JsonNode user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Instant expires = Instant.now().plusSeconds(data.get("tokenLifetimeMinutes").asLong() * 60);
        sessions.put(token.toString(), new Session(user, expires));

        ObjectNode info = mapper.createObjectNode();
        info.put("token", token.toString());
        info.put("expires", expires.toString());
        info.set("user", publicUser(user));
        ObjectNode result = success(info);
        result.put("message", "登录成功");
        return result;
    }

    private Session liveSession(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && session.expires.isBefore(Instant.now())) {
            sessions.remove(token);
            return null;
        }
        return session;
    }

    private JsonNode publicUser(JsonNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Graph and module pages, shown only with a live token cookie. */
    private void sendPage(HttpExchange exchange, String path) throws IOException {
        String token = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE_TOKEN_KEY)) {
                    token = pair[1];
                }
            }
        }
        if (liveSession(token) == null) {
            sendHtml(exchange, 401, "未登录", "请先登录");
            return;
        }
        String code = path.substring(path.lastIndexOf('/') + 1);
        JsonNode item = null;
        if (path.startsWith("/page/graph/")) {
            item = find(data.get("flowcharts"), code);
        } else if (path.startsWith("/page/module/")) {
            item = find(data.get("modules"), code);
        }
        if (item == null) {
            sendHtml(exchange, 404, "未找到", "未找到页面：" + code);
        } else {
            sendHtml(exchange, 200, item.get("name").asText(), item.get("name").asText());
        }
    }

    private static JsonNode find(JsonNode items, String code) {
        for (JsonNode item : items) {
            if (item.get("code").asText().equals(code)) {
                return item;
            }
        }
        return null;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = dir.resolve("media").resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(dir.resolve("media")) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, failure("404", "未找到文件"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private ObjectNode success(JsonNode value) {
        ObjectNode result = mapper.createObjectNode();
        result.put("code", "200");
        result.set("data", value);
        result.put("message", "");
        result.put("success", true);
        return result;
    }

    private ObjectNode failure(String code, String message) {
        ObjectNode result = mapper.createObjectNode();
        result.put("code", code);
        result.putNull("data");
        result.put("message", message);
        result.put("success", false);
        return result;
    }

    private void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, status, mapper.writeValueAsBytes(body));
    }

    private void sendHtml(HttpExchange exchange, int status, String title, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + text + "</h1></body></html>";
        send(exchange, status, html.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
