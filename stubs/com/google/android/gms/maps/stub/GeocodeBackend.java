/*
 * Stands in for Google's geocoding service (maps/api/geocode/json), which answers nothing without a key:
 * a small HTTP server on loopback that looks the address up in the gazetteer data/addresses.json
 * ("street, city" to lat and lng) and answers in the service's format. The string resource geocode_url
 * points the app at it.
 */
package com.google.android.gms.maps.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class GeocodeBackend {

    private static final String DATA = "stubs/com/google/android/gms/maps/stub/data/addresses.json";

    private final HttpServer server;
    private final JsonObject addresses;

    private GeocodeBackend(int port) throws IOException {
        addresses = new JsonParser().parse(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/geocode/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                geocode(exchange);
            }
        });
    }

    public static GeocodeBackend start(int port) throws IOException {
        GeocodeBackend backend = new GeocodeBackend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** ?address= : the location of each gazetteer entry whose words are the address's words. */
    private void geocode(HttpExchange exchange) throws IOException {
        String address = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("address=")) {
                address = URLDecoder.decode(param.substring("address=".length()), "UTF-8");
            }
        }
        JsonArray results = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : addresses.entrySet()) {
            // An entry matches only when its words equal the query's after words() folds case and
            // punctuation, unlike the real service's loose matching; a blank address matches
            // nothing.
            if (!address.trim().isEmpty() && words(entry.getKey()).equals(words(address))) {
                JsonObject geometry = new JsonObject();
                geometry.add("location", entry.getValue());
                // Results hold only formatted_address and geometry.location, where the real
                // service also sends fields such as address_components, place_id and types.
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", entry.getKey());
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        JsonObject response = new JsonObject();
        response.add("results", results);
        // The real service answers INVALID_REQUEST for a missing address; here that case gives
        // ZERO_RESULTS.
        response.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String words(String address) {
        return address.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
