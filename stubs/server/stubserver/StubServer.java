/*
 * Stand-in for the app's backend, which can't be had here: a small working HTTP server (JDK
 * com.sun.net.httpserver, on 127.0.0.1) with exactly the endpoints the app calls. It keeps its data in
 * memory, seeded from the seed-*.json files beside this file, and does the work: it checks credentials,
 * stores and lists meetings, contacts, groups and documents, and changes flags. Replies are JSON objects
 * {"success": bool, "msg": text, "data": ...}, as the app's API classes read them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: takes the request, returns the reply's data or throws a Failure. */
    interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A refusal the app shows: the reply has success=false and this message. */
    static class Failure extends Exception {
        final int status;
        /** The reply's "code"; 1 unless the app tells refusals apart by code. */
        final int code;

        Failure(String message) {
            this(200, message);
        }

        Failure(int status, String message) {
            this(status, 1, message);
        }

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A reply sent as it is, not wrapped: a page, an image, or JSON the app reads without the wrapper. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        Raw(JSONObject json) {
            this("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What an endpoint reads: the path's parts, the query, the body and the token header. */
    static class Request {
        final String method;
        final String[] path;
        final Map<String, String> query;
        final String body;
        final String token;

        Request(String method, String[] path, Map<String, String> query, String body, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        String param(String name) throws Failure {
            String value = query.get(name);
            if (value == null) {
                JSONObject json = json();
                value = json.has(name) ? json.optString(name) : null;
            }
            if (value == null) {
                throw new Failure(400, "missing " + name);
            }
            return value;
        }

        String param(String name, String fallback) {
            try {
                return param(name);
            } catch (Failure e) {
                return fallback;
            }
        }

        JSONObject json() {
            try {
                return body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final Data data;

    private StubServer(int port) throws IOException {
        data = Data.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Endpoints.register(this);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's server setting takes. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint for "METHOD /path", where a path part "*" takes any value. */
    void on(String route, Endpoint endpoint) {
        endpoints.put(route, endpoint);
    }

    /** The endpoint whose route matches; of several, the one with the fewest "*" parts. */
    private Endpoint find(String method, String[] path) {
        Endpoint best = null;
        int bestWildcards = Integer.MAX_VALUE;
        for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
            String[] route = entry.getKey().split(" ", 2);
            String[] parts = route[1].substring(1).split("/");
            if (!route[0].equals(method) || parts.length != path.length) {
                continue;
            }
            int wildcards = 0;
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                wildcards += parts[i].equals("*") ? 1 : 0;
                match = parts[i].equals("*") || parts[i].equals(path[i]);
            }
            if (match && wildcards < bestWildcards) {
                best = entry.getValue();
                bestWildcards = wildcards;
            }
        }
        return best;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], "UTF-8");
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String body = read(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) {
            token = query.get("token");
        }
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            Endpoint endpoint = find(method, path);
            if (endpoint == null) {
                throw new Failure(404, "no such endpoint: " + method + " " + exchange.getRequestURI().getPath());
            }
            Object result;
            synchronized (data) {
                result = endpoint.handle(new Request(method, path, query, body, token));
            }
            if (result instanceof Raw) {
                send(exchange, 200, ((Raw) result).type, ((Raw) result).bytes);
                return;
            }
            reply.put("success", true).put("code", 0).put("msg", "ok").put("data", result == null ? JSONObject.NULL : result);
        } catch (Failure failure) {
            status = failure.status;
            put(reply, failure.code, failure.getMessage());
        } catch (Exception e) {
            status = 500;
            put(reply, 1, String.valueOf(e));
        }
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void put(JSONObject reply, int code, String message) {
        try {
            reply.put("success", false).put("code", code).put("msg", message);
        } catch (JSONException ignored) {
            // keys and values are plain strings
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the server until the process ends: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.address());
    }
}
