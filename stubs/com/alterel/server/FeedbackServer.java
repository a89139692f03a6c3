// Stand-in for the app's feedback server, which is not here: a small HTTP server on this machine
// (127.0.0.1, a free port) that receives the app's feedback posts and keeps what it got.
package com.alterel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Local feedback endpoint: each form-encoded POST to /feedback is decoded into its fields and
 * kept, and answered with 200; anything else gets 405.
 */
public class FeedbackServer {

    private final HttpServer http;
    private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();

    private FeedbackServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/feedback", this::handle);
        http.start();
    }

    public static FeedbackServer start() throws IOException {
        return new FeedbackServer();
    }

    /** The address the app's feedback URL setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/feedback";
    }

    /** The fields of the next post received, waiting up to the given time; null if none came. */
    public Map<String, String> nextPost(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            received.add(parseForm(readAll(exchange.getRequestBody())));
            status = 200;
        }
        byte[] reply = (status == 200 ? "ok" : "method not allowed").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
