/*
 * Serves HTTP on loopback from one JVM-wide instance: `start` loads a `Store` from a JSON file,
 * registers the routes and publishes the base address in a system property. A request is matched
 * against the routes in registration order by method and whole path. Its path ids, query, body,
 * form fields and X-User-Id are parsed into a `Request`, and the handler's `Response` is written
 * as PNG, HTML or JSON. A runtime error becomes 500 and an unmatched path 404.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: a JDK HTTP server on loopback answering the paths of the app's
 * REST interface from a {@link Store} loaded from stubs/backend/data.json, which the requests
 * change. {@link #start()} starts one per JVM and points the app at it through the setting
 * "soltator.api.url". With the setting "soltator.backend.log" each request is printed.
 */
public class BackendServer {

    /** A request as the routes see it: path parts, query, body and the user of the X-User-Id header. */
    public static class Request {
        public final List<String> parts = new ArrayList<>();
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public String body;
        public long userId;

        public long part(int i) {
            return Long.parseLong(parts.get(i));
        }

        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            return value == null ? fallback : Integer.parseInt(value);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An answer: a status and a JSON body, none for 204; or a web page, a PNG image, or where a page sends the browser on. */
    public static class Response {
        public final int code;
        public final JsonElement body;
        public String page;
        public byte[] png;
        public String location;

        public Response(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    interface Handler {
        Response handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{id}", "([^/]+)"));
            this.handler = handler;
        }
    }

    private static BackendServer running;

    public final Store store;
    public final String baseUrl;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final Gson gson = new Gson();

    public BackendServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        Routes.register(this);
    }

    /**
     * Starts the server once per JVM on a free loopback port (or the port of the setting
     * "soltator.backend.port"), with the data file of "soltator.backend.data" or
     * stubs/backend/data.json, and sets "soltator.api.url" to its address.
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            Store store = new Store(Paths.get(System.getProperty("soltator.backend.data", "stubs/backend/data.json")));
            running = new BackendServer(store, Integer.getInteger("soltator.backend.port", 0));
            running.http.start();
            System.setProperty("soltator.api.url", running.baseUrl);
        }
        return running;
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    static Response ok(JsonElement body) {
        return new Response(200, body);
    }

    static Response page(String html) {
        Response response = new Response(200, null);
        response.page = html;
        return response;
    }

    static Response png(byte[] png) {
        Response response = new Response(200, null);
        response.png = png;
        return response;
    }

    static Response redirect(String location) {
        Response response = new Response(302, null);
        response.location = location;
        return response;
    }

    static Response error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Response(code, body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (RuntimeException e) {
            response = error(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("soltator.backend.log")) {
            System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.code);
        }
        byte[] bytes = response.png != null ? response.png : response.page != null ? response.page.getBytes(StandardCharsets.UTF_8)
                : response.body == null ? new byte[0] : gson.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.png != null ? "image/png"
                : response.page != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        if (response.location != null) exchange.getResponseHeaders().set("Location", response.location);
        if (response.code == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(response.code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
        exchange.close();
    }

    private Response dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) continue;
            Request request = new Request();
            for (int i = 1; i <= matcher.groupCount(); i++) request.parts.add(decode(matcher.group(i)));
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            byte[] body = exchange.getRequestBody().readAllBytes();
            request.body = new String(body, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, List<String>> fields = new LinkedHashMap<>();
                parse(request.body, fields);
                fields.forEach((k, v) -> request.form.put(k, v.get(0)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), request.form);
            }
            String user = exchange.getRequestHeaders().getFirst("X-User-Id");
            request.userId = user == null ? 0 : Long.parseLong(user);
            return route.handler.handle(request);
        }
        return error(404, "No such path: " + path);
    }

    private static void parse(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Each part's content (as ISO-8859-1 text) under the name its Content-Disposition gives. */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String content = part.substring(split + 4);
            into.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Records sorted newest first by a date field. */
    static List<JsonObject> newestFirst(List<JsonObject> records, String dateField) {
        List<JsonObject> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Store.stringOf(r, dateField))).reversed());
        return sorted;
    }

    static JsonArray page(List<? extends JsonElement> items, int start, int limit) {
        int from = Math.min(Math.max(start, 0), items.size());
        return Store.array(items.subList(from, Math.min(items.size(), from + Math.max(limit, 0))));
    }
}
