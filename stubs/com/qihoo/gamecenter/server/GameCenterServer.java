/*
 * Stand-in: the game-center server, which can't be had here. A small HTTP server on loopback for
 * runs and tests; it answers every path from what it is sent, in the server's answer format
 * {"error_code": n, "error_msg": text, "content": ...}:
 *   - the parameters (query string and form body) come back as content, with the path;
 *   - error_code (and error_msg) parameters make it answer that error, with no content;
 *   - a status parameter sets the HTTP status;
 *   - an encode=base64 parameter (signed requests send it) gets the answer Base64-encoded.
 * Start it with `java ... com.qihoo.gamecenter.server.GameCenterServer [port]` (8360 by default).
 */
package com.qihoo.gamecenter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterServer {

    private final HttpServer server;

    public GameCenterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String body;
        try {
            JSONObject answer = new JSONObject();
            if (params.containsKey("error_code")) {
                answer.put("error_code", Integer.parseInt(params.get("error_code")));
                answer.put("error_msg", params.getOrDefault("error_msg", ""));
            } else {
                JSONObject content = new JSONObject(params);
                content.put("path", exchange.getRequestURI().getPath());
                answer.put("error_code", 0);
                answer.put("content", content);
            }
            body = answer.toString();
        } catch (JSONException | NumberFormatException e) {
            body = "{\"error_code\":1,\"error_msg\":\"bad request\"}";
        }
        if ("base64".equals(params.get("encode"))) {
            body = Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(Integer.parseInt(params.getOrDefault("status", "200")), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        GameCenterServer server = new GameCenterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("game-center stand-in on " + server.url());
    }
}
