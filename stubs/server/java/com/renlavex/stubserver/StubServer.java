/*
 * Stand-in for the app's backend: a small HTTP server on loopback that answers the paths the app
 * calls under ConstantsUtil.URL_BASE and URL_BASE_READER. Every reply is {"result":1,"value":...}
 * (plus the extra keys a task reads), or {"result":0,"value":"<message>"} on failure. Its state
 * lives in memory (Store), seeded from stubdata.json. The paths are registered by AppApi,
 * NovelApi, AudioApi and CommunityApi; covers, audio and the article pages (/pages/) are made by
 * Media. A path is found by its tail, so either base may carry a prefix.
 */
package com.renlavex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One path's answer: the reply object's "value" and extra keys, or a Failure. */
    public interface Route {
        void handle(Request req, JsonObject reply);
    }

    /** Thrown by a route to answer {"result":0,"value":message}. */
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    /** The query and form parameters of one request, its raw body, and the address the client used. */
    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public String base;
        public String body = "";

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

    private StubServer(int port, HttpServer server, ExecutorService executor) {
        this.port = port;
        this.server = server;
        this.executor = executor;
        this.store = server == null ? null : Store.load();
        if (server != null) {
            AppApi.register(this, store);
            NovelApi.register(this, store);
            AudioApi.register(this, store);
            CommunityApi.register(this, store);
        }
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running there. When the
     * port is taken by a server that another class loader (or process) started, the returned
     * instance only stands for it and stop() leaves it running.
     */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            running = new StubServer(port, null, null);
            RUNNING.put(port, running);
            return running;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        });
        running = new StubServer(port, http, executor);
        final StubServer s = running;
        http.createContext("/", exchange -> s.serve(exchange));
        http.setExecutor(executor);
        http.start();
        RUNNING.put(port, running);
        return running;
    }

    public synchronized void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** Starts over from the data file (tests begin each case from it). */
    public void reset() {
        if (store != null) {
            store.reset();
        }
    }

    /** Registers the answer for a path such as "/BestNovel/getWebList.php". */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            if (path.startsWith("/media/") || path.startsWith("/pages/")) {
                byte[] body = Media.serve(path, store);
                if (body == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html")
                            ? "text/html; charset=utf-8" : "audio/wav", body);
                }
                return;
            }
            Request req = new Request();
            req.base = base;
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            if ("POST".equals(exchange.getRequestMethod())) {
                req.body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                parseForm(req.body, req.params);
            }
            JsonObject reply = new JsonObject();
            Route route = find(path);
            int code = 200;
            if (route == null) {
                code = 404;
                reply.addProperty("result", 0);
                reply.addProperty("value", "没有这个接口: " + path);
            } else {
                try {
                    synchronized (store) {
                        route.handle(req, reply);
                    }
                    JsonObject ok = new JsonObject();
                    ok.addProperty("result", 1);
                    for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
                        ok.add(e.getKey(), e.getValue());
                    }
                    reply = ok;
                } catch (Failure f) {
                    reply = new JsonObject();
                    reply.addProperty("result", 0);
                    reply.addProperty("value", f.getMessage());
                } catch (RuntimeException e) {
                    reply = new JsonObject();
                    reply.addProperty("result", 0);
                    reply.add("value", new JsonPrimitive("服务器错误: " + e));
                }
            }
            send(exchange, code, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.endsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return route;
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // not a form (an encrypted body): the route reads Request.body
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server by itself: port from args[0], default 18089. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        StubServer s = start(port);
        if (s.server == null) {
            System.out.println("port " + port + " is already in use");
            return;
        }
        System.out.println("server stand-in listening on http://127.0.0.1:" + port);
        synchronized (s) {
            try {
                s.wait();
            } catch (InterruptedException e) {
                s.stop();
            }
        }
    }
}
