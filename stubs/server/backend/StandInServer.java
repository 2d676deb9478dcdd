// Stand-in for the app's backend and the outside hosts it calls (news-app.api.example,
// info.portal.example, info.news-portal.example, wiki.newsportal.example, the image hosts),
// none of which can be reached from here. One small HTTP server on 127.0.0.1: the app reaches it
// as its HTTP proxy (http.proxyHost/http.proxyPort), so every request arrives with an absolute
// URL and is routed on host and path. Answers are computed from data.json and the request.
package backend;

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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** One request: where it went and what it carried. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** A query or form parameter. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException | NullPointerException e) {
                return defaultValue;
            }
        }
    }

    /** An answer: status, type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A part of the server: answers what it knows, or null. */
    interface Routes {
        Reply route(Request request) throws JSONException;
    }

    private final HttpServer server;
    volatile JSONObject data;
    /** While true, every request is answered 503, as by a backend that is down. */
    public volatile boolean down;
    /** Every request received, oldest first. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private volatile Routes[] routes;

    private StandInServer(HttpServer server) throws IOException {
        this.server = server;
        reset();
    }

    /**
     * Starts again from stubs/server/data.json: what was saved, read or changed is gone.
     */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
            Listings listings = new Listings(this);
            routes = new Routes[]{new Accounts(this), new Outside(this), listings, new Subscriptions(this, listings),
                    new Recommendations(this, listings), new Pages(this), new Posters(this, listings), new Content(this)};
        } catch (JSONException e) {
            throw new IOException("stubs/server/data.json", e);
        }
        requests.clear();
    }

    /**
     * Starts on a free port of 127.0.0.1 with stubs/server/data.json, and makes it the JVM's
     * HTTP proxy.
     */
    public static StandInServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StandInServer stand = new StandInServer(http);
        http.createContext("/", stand::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return stand;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = parse(exchange);
            requests.add(request);
            reply = down ? Reply.status(503, "down") : route(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request request) throws JSONException {
        for (Routes part : routes) {
            Reply reply = part.route(request);
            if (reply != null) {
                return reply;
            }
        }
        return Reply.status(404, "no route for " + request.method + " " + request.host + request.path);
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(exchange.getRequestMethod(), host.replaceFirst(":\\d+$", ""), uri.getRawPath());
        parseQuery(uri.getRawQuery(), request.query);
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.form);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /** {"status": 1, ...} */
    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    /** {"status": 0, "message": message, "error": message} */
    static JSONObject refused(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message).put("error", message);
    }

    /** Whether the request is for the host that data.json names under this key. */
    boolean isFor(Request request, String host) throws JSONException {
        return request.host.equals(data.getJSONObject("hosts").getString(host));
    }

    /** The agent with this realtor id in data.json, or null. */
    JSONObject agent(int realtorId) throws JSONException {
        JSONArray agents = data.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if (agent.getJSONObject("user").getInt("realtor_id") == realtorId) {
                return agent;
            }
        }
        return null;
    }
}
