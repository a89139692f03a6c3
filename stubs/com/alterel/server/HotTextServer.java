// Stand-in for the app's hot-text server, which is not here: a small HTTP server on this machine
// (127.0.0.1, a free port) that serves the hot-text config and content JSON the app downloads.
package com.alterel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's hot-text server (not here): a small HTTP server on this machine that
 * serves the published hot-text config (version code and content MD5) and content JSON at the
 * paths of the app's default URLs, and counts the requests for each path as an access log would.
 */
public class HotTextServer {

    public static final String CONFIG_PATH = "/static/res/fixed/bb/xcamera_hottext_config_check.json";
    public static final String CONTENT_PATH = "/static/res/fixed/0a/xcamera_hottext_config.json";

    private final HttpServer server;
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private HotTextServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port; it serves nothing until content is published. */
    public static HotTextServer start() throws IOException {
        HotTextServer hotText = new HotTextServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        hotText.server.createContext("/", hotText::handle);
        hotText.server.start();
        return hotText;
    }

    /** The URL of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Publishes content under a version: the config names the version and the given MD5. */
    public void publish(long versionCode, String md5, String contentJson) {
        files.put(CONTENT_PATH, contentJson);
        files.put(CONFIG_PATH, "{\"versionCode\":" + versionCode + ",\"MD5\":\"" + md5 + "\"}");
    }

    /** How many requests asked for the path. */
    public int requests(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        String body = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
