/*
 * Stand-in for the SDK's own server (its ad and content service), which cannot be had here: a
 * small HTTP server on loopback that answers the requests the SDK's classes make, from the data
 * file stubs/server-data.json and what it has been sent. Not a rebuild of the real service.
 */
package com.briretor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {
    /** The part of the server that answers the paths under one prefix. */
    interface Api {
        /** The reply to a path, or null when there is no such path. */
        String answer(String path, Map<String, String> params) throws Exception;
    }

    private final JSONObject data;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private HttpServer server;

    public StubServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        apis.put("/api/open/", (path, params) -> "/api/open/app".equals(path) ? openApp(params.get("appId")) : null);
        apis.put("/api/ad/", new AdApi(data));
        TaskApi taskApi = new TaskApi(data);
        apis.put("/api/task/", taskApi);
        apis.put("/api/user/", taskApi);
        apis.put("/api/read/", taskApi);
        apis.put("/reader", new ReaderApi(data));
    }

    /** Starts on a free loopback port and points the SDK at it (the "briretor.server" setting). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        System.setProperty("briretor.server", base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        parse(body.toString("UTF-8"), params);
        int status = 200;
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), params);
            if (reply == null) {
                status = 404;
                reply = "{\"code\":404,\"msg\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The reply to a path, or null when the server has no such path. */
    private synchronized String answer(String path, Map<String, String> params) throws Exception {
        for (Map.Entry<String, Api> api : apis.entrySet()) {
            if (path.startsWith(api.getKey())) {
                return api.getValue().answer(path, params);
            }
        }
        return null;
    }

    /** The app's config: its novel id and slot codes; an unknown app gets an empty novel id. */
    private String openApp(String appId) throws Exception {
        JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(appId));
        JSONObject reply = new JSONObject();
        reply.put("data", app != null ? app : new JSONObject().put("novelId", ""));
        return reply.toString();
    }
}
