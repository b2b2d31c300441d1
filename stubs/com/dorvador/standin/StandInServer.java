// Stand-in for the SDK maker's servers: the config CDN, the log server (event uploads and tracker
// hits) and the DorvaDor ad server, in one plain HTTP server on 127.0.0.1, answering from a folder.
//
// Request forms (base http://127.0.0.1:<port>; the SDK is pointed here by -Ddorvador.host=<base>):
//   GET  /<path>            Config CDN and static files: the file <folder>/<path> as stored, 200; 404 when
//                           absent. The SDK asks for /mobile/<package, dots as '_'>_<sdk version>.txt and
//                           /mobile/<same>_amzpp.txt (Util.kt), already encrypted by whoever wrote the folder.
//   POST /ad                Ad server (the config's dorvaDorEndPointUrl = <base>/ad). Body: a JSON object
//                           holding "adUnitId" and, optionally, "adType".
//                           Answer: 200 with the inventory entry of that ad unit as a JSON object; 204 (no fill)
//                           when there is none or its "adType" differs (ignoring case) from the request's.
//                           Inventory: <folder>/inventory.json, {"<adUnitId>": {entry}, ...}, read on each
//                           request; "{{HOST}}" in it becomes <base>. An entry holds what the client reads, e.g.
//                           {"adType": "INTERSTITIAL", "htmlContent": "<html>...</html>",
//                            "mediaContent": {"imageUrl": "{{HOST}}/img/a.png", "width": 300, "height": 250},
//                            "tracking": {"click": ["{{HOST}}/track/click?id=1"], "imp": ["{{HOST}}/track/imp?id=1"]}}
//   any  /track/...         Tracker hit: path?query kept in trackerHits(); 200, empty body.
//   POST <any other path>   Log server upload: the body kept under its path in receivedEvents(); 200 "{}", or
//                           500 while failUploads(true).
package com.dorvador.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    private final Path folder;
    private final HttpServer server;
    private final Map<String, List<String>> events = new LinkedHashMap<>();
    private final List<String> trackerHits = new CopyOnWriteArrayList<>();
    private volatile boolean failUploads;

    /** A server answering from [folder] on 127.0.0.1:[port]; port 0 takes any free port. */
    public StandInServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, the value for the dorvador.host system property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Uploaded bodies by request path, in arrival order. */
    public synchronized Map<String, List<String>> receivedEvents() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        events.forEach((path, bodies) -> copy.put(path, new ArrayList<>(bodies)));
        return copy;
    }

    /** Tracker URLs hit (path?query), in arrival order. */
    public List<String> trackerHits() {
        return new ArrayList<>(trackerHits);
    }

    /** While set, uploads are answered 500. */
    public void failUploads(boolean fail) {
        failUploads = fail;
    }

    /** Forgets the uploads and tracker hits received so far. */
    public synchronized void clearReceived() {
        events.clear();
        trackerHits.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/ad")) {
                answerAd(exchange, body);
            } else if (path.startsWith("/track/")) {
                trackerHits.add(query == null ? path : path + "?" + query);
                respond(exchange, 200, "text/plain", new byte[0]);
            } else if (exchange.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    events.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
                }
                respond(exchange, failUploads ? 500 : 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (!file.startsWith(folder) || !Files.isRegularFile(file)) respond(exchange, 404, "text/plain", new byte[0]);
                else respond(exchange, 200, contentType(file), Files.readAllBytes(file));
            }
        } catch (RuntimeException e) {
            // a body or inventory that is not the JSON described above
            respond(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answerAd(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
        }
        Path inventoryFile = folder.resolve("inventory.json");
        JsonElement entry = null;
        if (Files.isRegularFile(inventoryFile) && params.get("adUnitId") != null) {
            String inventory = Files.readString(inventoryFile).replace("{{HOST}}", baseUrl());
            entry = JsonParser.parseString(inventory).getAsJsonObject().get(params.get("adUnitId"));
        }
        String requestedType = params.get("adType");
        if (entry != null && entry.isJsonObject() && requestedType != null) {
            JsonObject ad = entry.getAsJsonObject();
            if (ad.has("adType") && !ad.get("adType").getAsString().equalsIgnoreCase(requestedType)) entry = null;
        }
        if (entry == null || entry.isJsonNull()) respond(exchange, 204, "application/json", new byte[0]);
        else respond(exchange, 200, "application/json", entry.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(Path file) {
        String guessed = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return guessed != null ? guessed : "text/plain";
    }

    /** An empty body is sent as Content-Length 0 (-1 to sendResponseHeaders), as 204 requires. */
    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    /** Runs until killed: java ... com.dorvador.standin.StandInServer <folder> [port]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <folder> [port]");
            System.exit(2);
        }
        StandInServer standIn = new StandInServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("stand-in server on " + standIn.baseUrl() + " serving " + standIn.folder);
    }
}
