/*
 * Stand-in for the SDK's web backend, a sign-in service that is not rebuilt here: a small HTTP
 * server on localhost (the JDK's com.sun.net.httpserver) that answers the paths the SDK calls from
 * what it is sent and from the users, monitored games, icons and messages it holds, and records
 * the reports it gets. Its "data" fields are Base64, the encoding CryptoUtil.decrypt undoes.
 * Start it alone (port 8080) with the README command.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public static final String LOGIN_PATH = "/sdk/login";
    public static final String DEBUG_PATH = "/sdk/sdkdebug/index";
    public static final String MONITOR_PATH = "/sdk/game_monitor/index";

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Set<String> identityVerified = ConcurrentHashMap.newKeySet();
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private final Set<String> monitoredGames = ConcurrentHashMap.newKeySet();
    private final Map<String, String> iconFiles = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> icons = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, List<String[]>> messages = new ConcurrentHashMap<String, List<String[]>>();
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private final AtomicInteger iconDownloads = new AtomicInteger();

    /** Starts on 127.0.0.1 at the port, 0 for a free one. */
    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A server holding one user (player / secret), the monitored game 1001, two icons and a message. */
    public static SdkServer startDemo(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        server.addUser("player", "secret", false);
        server.monitorGame("1001");
        server.putIcon("notice", "notice icon".getBytes(StandardCharsets.UTF_8));
        server.putIcon("gift", "gift icon".getBytes(StandardCharsets.UTF_8));
        server.addMessage("player", "notice", "Welcome to the game", "http://127.0.0.1/notice");
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = startDemo(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK stand-in server at " + server.getAddress());
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addUser(String name, String password, boolean verified) {
        passwords.put(name, password);
        if (verified) {
            identityVerified.add(name);
        }
    }

    public void monitorGame(String gameId) {
        monitoredGames.add(gameId);
    }

    /** Holds the icon of that type; a new image gets a new file name. */
    public void putIcon(String type, byte[] image) {
        String file = type + "_" + UUID.randomUUID().toString().substring(0, 8) + ".png";
        iconFiles.put(type, file);
        icons.put(file, image);
    }

    public void addMessage(String user, String type, String message, String jumpUrl) {
        messages.computeIfAbsent(user, k -> new CopyOnWriteArrayList<String[]>()).add(new String[]{type, message, jumpUrl});
    }

    /** The params of each request received at that path, in order, refused ones included. */
    public List<Map<String, String>> getReports(String path) {
        return reports.getOrDefault(path, Collections.<Map<String, String>>emptyList());
    }

    public int getIconDownloads() {
        return iconDownloads.get();
    }

    private String iconUrl(String type) {
        return iconFiles.containsKey(type) ? getAddress() + "/icons/" + iconFiles.get(type) : "";
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String form = body.toString(StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null) {
            form = exchange.getRequestURI().getRawQuery() + "&" + form;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject answer(int result, String msg, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("result", result).put("msg", msg);
        return data == null ? answer : answer.put("data", data);
    }

    private static String encode(JSONObject data) {
        return Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        try {
            Map<String, String> params = params(exchange);
            if (path.startsWith("/icons/") && icons.containsKey(path.substring(7))) {
                iconDownloads.incrementAndGet();
                reply = icons.get(path.substring(7));
            } else {
                JSONObject answer = route(path, params);
                if (answer == null) {
                    status = 404;
                    answer = answer(404, "no such path", null);
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private JSONObject route(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case LOGIN_PATH: {
                String user = params.get("username");
                if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(params.get("password"))) {
                    return answer(1001, "用户名或密码错误", null);
                }
                signedIn.add(user);
                JSONObject data = new JSONObject().put("token", UUID.randomUUID().toString()).put("username", user)
                        .put("is_identity", identityVerified.contains(user) ? 1 : 0);
                if ("1".equals(params.get("remember"))) {
                    data.put("pwd", passwords.get(user));
                }
                return answer(0, "ok", encode(data));
            }
            case DEBUG_PATH:
            case MONITOR_PATH: {
                reports.computeIfAbsent(path, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(params);
                String gameId = params.containsKey("gameid") ? params.get("gameid") : params.get("game_id");
                if (gameId == null || gameId.isEmpty()) {
                    return answer(1, "no game id", null);
                }
                return answer(0, "ok", null);
            }
            case "/sdk/game_monitor/boot":
                return answer(0, "ok", new JSONObject().put("monitor", monitoredGames.contains(params.get("game_id")) ? "1" : "0"));
            case "/index.php/sdkv3/msg_api/resources/": {
                JSONArray list = new JSONArray();
                for (String type : iconFiles.keySet()) {
                    list.put(new JSONObject().put("key", type).put("url", iconUrl(type)));
                }
                return answer(0, "ok", list.toString());
            }
            case "/index.php/sdkv3/msg_api/user_msg/": {
                String user = params.get("user_name");
                if (user == null || !signedIn.contains(user)) {
                    return answer(1002, "not signed in", null);
                }
                List<String[]> unread = messages.getOrDefault(user, new ArrayList<String[]>());
                JSONObject data = new JSONObject().put("num", unread.size()).put("msec", System.currentTimeMillis());
                if (!unread.isEmpty()) {
                    String[] last = unread.get(unread.size() - 1);
                    data.put("text_msg", new JSONObject().put("type", last[0]).put("message", last[1])
                            .put("img_url", iconUrl(last[0])).put("url", last[2]));
                }
                return answer(0, "ok", encode(data));
            }
            default:
                return null;
        }
    }
}
