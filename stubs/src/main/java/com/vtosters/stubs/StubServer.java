package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The app server's stand-in: an HTTP server on 127.0.0.1 answering the API methods the app calls
 * (POST /method/NAME, form arguments and access_token) with {"response": ...} or
 * {"error": {"error_code": ..., "error_msg": ...}}, the long-poll GET (/lp), uploads (POST /upload)
 * and the uploaded files (GET /files/KEY). Its state lives in memory (State), seeded from
 * stub-data.json. Each method is one small handler, registered by name with on(..).
 */
public class StubServer {
    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<>();
    public final State state;

    private StubServer(int port) throws IOException {
        try (InputStream seed = StubServer.class.getResourceAsStream("stub-data.json")) {
            state = new State(seed);
        }
        // Only plain HTTP on the loopback address is served, while the public API is reached over
        // HTTPS on its own host, so clients must be pointed at address() to reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/method/", this::onMethod);
        server.createContext("/lp", ex -> reply(ex, LongPoll.poll(this, query(ex))));
        server.createContext("/upload", ex -> reply(ex, Uploads.receive(this, query(ex), ex)));
        server.createContext("/files/", ex -> Uploads.serve(this, ex));
        server.createContext("/video/", ex -> VideoMethods.serveClip(this, ex));
        server.createContext("/live_lp", ex -> reply(ex, VideoMethods.pollLive(this, query(ex))));
        server.createContext("/audio/", ex -> AudioMethods.serveSound(this, ex));
        AccountMethods.register(this);
        MessagesMethods.register(this);
        LikesMethods.register(this);
        Uploads.register(this);
        AudioMethods.register(this);
        WallMethods.register(this);
        FriendsMethods.register(this);
        MarketMethods.register(this);
        DatabaseMethods.register(this);
        SearchMethods.register(this);
        StoreMethods.register(this);
        MenuMethods.register(this);
        VideoMethods.register(this);
        FaveMethods.register(this);
        TagsMethods.register(this);
        PlacesMethods.register(this);
        CatalogMethods.register(this);
        NarrativesMethods.register(this);
        PodcastsMethods.register(this);
        PollsMethods.register(this);
    }

    /** Starts the stand-in on the given port of 127.0.0.1 (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** This server's address, as handed out in upload and long-poll addresses. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public void on(String name, Method method) {
        methods.put(name, method);
    }

    /** Runs one method for the signed-in user of the params; an unknown method is error 3. */
    public JsonElement call(String name, Params params) throws ApiError {
        Method method = methods.get(name);
        if (method == null) throw new ApiError(3, "Unknown method passed: " + name);
        synchronized (state) {
            return method.call(params);
        }
    }

    private void onMethod(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> args = query(ex);
        args.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        JsonObject answer = new JsonObject();
        try {
            String token = args.get("access_token");
            // A request with no access_token at all still runs the method, with a null user id,
            // whereas the public API refuses such calls to methods that need a user with error 5;
            // only a token that is present but unknown is refused here.
            Integer userId = token == null ? null : state.tokens.get(token);
            if (token != null && userId == null) throw new ApiError(5, "User authorization failed: invalid access_token.");
            // The version argument v is never read or checked, so a request without it is answered
            // normally, unlike the public API, which rejects a request that names no version.
            answer.add("response", withFullAddresses(call(name, new Params(args, userId))));
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", e.code);
            error.addProperty("error_msg", e.getMessage());
            answer.add("error", error);
        }
        reply(ex, answer);
    }

    /**
     * The answer with each video's files (the stream addresses, "files") as full addresses on this server, wherever
     * the video comes (a message's or a post's attachment is kept as it was seeded or sent).
     */
    private JsonElement withFullAddresses(JsonElement json) {
        if (json != null && json.isJsonArray()) for (JsonElement e : json.getAsJsonArray()) withFullAddresses(e);
        if (json == null || !json.isJsonObject()) return json;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            if (e.getKey().equals("files") && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                    if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().startsWith("/")) {
                        f.setValue(new com.google.gson.JsonPrimitive("http://" + address() + f.getValue().getAsString()));
                    }
                }
            } else {
                withFullAddresses(e.getValue());
            }
        }
        return json;
    }

    static void reply(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new LinkedHashMap<>() : parseForm(q);
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> args = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                args.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return args;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return array;
    }

    /** Starts the stand-in from the command line: java ... StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty("vk.api.port", "8780")));
        System.out.println("stand-in server on " + s.address());
    }
}
