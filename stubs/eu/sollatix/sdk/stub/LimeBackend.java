/*
 * Stands in for the Lime beacon backend (the server behind eu.sollatix.sdk.api.LimeServer): a small HTTP server
 * on loopback answering GET /configuration, POST /rule/list and POST /analytics/events/create from the data
 * files in data/ (config.json: the beacon uuids of each app key; rules.json: the content rules of the beacons).
 * Point LimeConfig.URL at http://127.0.0.1:<port> to use it.
 */
package eu.sollatix.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LimeBackend {

    private static final String DATA = "stubs/eu/sollatix/sdk/stub/data/";

    private final HttpServer server;
    private final JsonObject config;
    private final JsonArray rules;
    private final List<JsonElement> events = new ArrayList<>();

    private LimeBackend(int port) throws IOException {
        config = read("config.json").getAsJsonObject();
        rules = read("rules.json").getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/configuration", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                configuration(exchange);
            }
        });
        server.createContext("/rule/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ruleList(exchange);
            }
        });
        server.createContext("/analytics/events/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                analytics(exchange);
            }
        });
    }

    public static LimeBackend start(int port) throws IOException {
        LimeBackend backend = new LimeBackend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8));
    }

    /** GET /configuration?app_key= : the beacon uuids of a known app key. */
    private void configuration(HttpExchange exchange) throws IOException {
        String appKey = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("app_key=")) {
                appKey = URLDecoder.decode(param.substring("app_key=".length()), "UTF-8");
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || appKey == null || !config.has(appKey)) {
            answer(exchange, 404, error("unknown app key"));
            return;
        }
        JsonObject response = new JsonObject();
        response.add("uuid", config.get(appKey));
        answer(exchange, 200, response);
    }

    /** POST /rule/list {app_key, beacons:[{uuid, major, minor}]} : the rules of the beacons sent. */
    private void ruleList(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        if (request == null || !request.has("app_key") || !config.has(request.get("app_key").getAsString())) {
            answer(exchange, 404, error("unknown app key"));
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : rules) {
            JsonObject rule = element.getAsJsonObject();
            JsonObject beacon = rule.getAsJsonObject("beacon");
            for (JsonElement sent : request.getAsJsonArray("beacons")) {
                JsonObject b = sent.getAsJsonObject();
                if (b.get("uuid").getAsString().equalsIgnoreCase(beacon.get("uuid").getAsString())
                        && b.get("major").getAsInt() == beacon.get("major").getAsInt()
                        && b.get("minor").getAsInt() == beacon.get("minor").getAsInt()) {
                    found.add(withPayloadAsString(rule));
                    break;
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("content_rules", found);
        answer(exchange, 200, response);
    }

    /** The data file holds a content payload as JSON; the server sends it as a string. */
    private static JsonObject withPayloadAsString(JsonObject rule) {
        JsonObject copy = new JsonParser().parse(rule.toString()).getAsJsonObject();
        JsonObject content = copy.getAsJsonObject("content");
        if (content != null && content.has("payload") && !content.get("payload").isJsonPrimitive()) {
            content.addProperty("payload", content.get("payload").toString());
        }
        return copy;
    }

    /** POST /analytics/events/create {app_key, user_token, event_list} : keeps the events. */
    private void analytics(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        if (request == null || !request.has("app_key") || !config.has(request.get("app_key").getAsString())) {
            answer(exchange, 404, error("unknown app key"));
            return;
        }
        synchronized (events) {
            for (JsonElement event : request.getAsJsonArray("event_list")) {
                events.add(event);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        answer(exchange, 200, response);
    }

    private static JsonObject body(HttpExchange exchange) {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
