// Stand-in for the shared-collections server that MoreBlocksRequest talks to; serves its requests from stubs/server/shared-data.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SharedCollectionsServer {
    private static final Comparator<JsonObject> BY_ID_DESC = Comparator.comparingInt(i -> -i.get("shared_id").getAsInt());
    private static final Map<String, Comparator<JsonObject>> ORDERS = Map.of(
            "recent", Comparator.<JsonObject, String>comparing(i -> i.get("reg_dt").getAsString()).reversed().thenComparing(BY_ID_DESC),
            "down", Comparator.<JsonObject>comparingInt(i -> -i.get("down_cnt").getAsInt()).thenComparing(BY_ID_DESC),
            "like", Comparator.<JsonObject>comparingInt(i -> -i.get("like_cnt").getAsInt()).thenComparing(BY_ID_DESC));

    /** A reply of {"status":"fail"} with the given message. */
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message, null, false, false); }
    }

    private final HttpServer http;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, List<JsonObject>> kinds = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> byId = new HashMap<>();

    private SharedCollectionsServer(HttpServer http, JsonObject data) {
        this.http = http;
        data.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
        for (String kind : List.of("views", "moreblocks")) {
            List<JsonObject> list = new ArrayList<>();
            data.getAsJsonArray(kind).forEach(e -> list.add(e.getAsJsonObject()));
            list.forEach(i -> byId.put(i.get("shared_id").getAsInt(), i));
            kinds.put(kind, list);
        }
    }

    public static SharedCollectionsServer start() throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Path.of(System.getProperty("stub.data", "stubs/server/shared-data.json")), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        SharedCollectionsServer server = new SharedCollectionsServer(http, data);
        http.createContext("/", server::handle);
        http.setExecutor(null);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            JsonElement data = dispatch(exchange.getRequestURI().getPath().substring(1), form);
            reply.addProperty("status", "success");
            reply.add("data", data);
        } catch (RuntimeException e) {
            reply.addProperty("status", "fail");
            reply.addProperty("message", e instanceof Fail ? e.getMessage() : "bad request");
        }
        byte[] body = new Gson().toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return form;
    }

    private JsonElement dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "detail": return reply(item(p));
            case "detail/tags": {
                JsonArray tags = new JsonArray();
                item(p).getAsJsonArray("tags").forEach(t -> {
                    JsonObject tag = new JsonObject();
                    tag.add("tag_text", t);
                    tags.add(tag);
                });
                return tags;
            }
            case "user/like": return state(p, "likes");
            case "user/bookmark": return state(p, "bookmarks");
            default: break;
        }
        String[] parts = path.split("/", -1);
        String mode = parts[parts.length - 1];
        if (parts.length == 2 && parts[0].equals("search") && ORDERS.containsKey(mode)) {
            return page(kinds.values().stream().flatMap(List::stream), p, ORDERS.get(mode));
        }
        boolean tagged = parts.length == 3 && parts[1].equals("tag");
        if (!kinds.containsKey(parts[0]) || parts.length != (tagged ? 3 : 2)) throw new Fail("unknown request");
        Stream<JsonObject> items = kinds.get(parts[0]).stream();
        if (mode.equals("my") || mode.equals("user")) {
            int userId = mode.equals("my") ? user(p).get("user_id").getAsInt() : number(p.get("user_id"), -1);
            items = items.filter(i -> i.get("uploader_id").getAsInt() == userId);
        } else if (!ORDERS.containsKey(mode)) {
            throw new Fail("unknown request");
        }
        if (tagged) {
            String tag = p.getOrDefault("tag_text", "").replaceFirst("^#", "");
            items = items.filter(i -> tags(i).stream().anyMatch(tag::equalsIgnoreCase));
        }
        return page(items, p, ORDERS.getOrDefault(mode, ORDERS.get("recent")));
    }

    /** Filters by the optional query, orders, and cuts the [row_start, row_start + row_unit) slice. */
    private JsonArray page(Stream<JsonObject> items, Map<String, String> p, Comparator<JsonObject> order) {
        String query = p.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        items.filter(i -> matches(i, query)).sorted(order)
                .skip(Math.max(0, number(p.get("row_start"), 0)))
                .limit(Math.max(0, number(p.get("row_unit"), 20)))
                .forEach(i -> out.add(reply(i)));
        return out;
    }

    private static boolean matches(JsonObject item, String query) {
        List<String> fields = new ArrayList<>(tags(item));
        for (String key : List.of("view_name", "block_name", "short_desc", "long_desc")) {
            if (item.has(key)) fields.add(item.get(key).getAsString());
        }
        return fields.stream().anyMatch(f -> f.toLowerCase(Locale.ROOT).contains(query));
    }

    private static List<String> tags(JsonObject item) {
        List<String> tags = new ArrayList<>();
        item.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        return tags;
    }

    /** The item as sent to the client: without tags, with the uploader's alias. */
    private JsonObject reply(JsonObject item) {
        JsonObject out = item.deepCopy();
        out.remove("tags");
        int uploader = item.get("uploader_id").getAsInt();
        users.stream().filter(u -> u.get("user_id").getAsInt() == uploader).findFirst()
                .ifPresent(u -> out.add("user_alias", u.get("user_alias")));
        return out;
    }

    private JsonObject item(Map<String, String> p) {
        JsonObject item = byId.get(number(p.get("shared_id"), -1));
        if (item == null) throw new Fail("not found");
        return item;
    }

    private JsonObject user(Map<String, String> p) {
        return users.stream()
                .filter(u -> u.get("login_id").getAsString().equals(p.get("login_id"))
                        && u.get("session_id").getAsString().equals(p.get("session_id")))
                .findFirst().orElseThrow(() -> new Fail("invalid session"));
    }

    private JsonObject state(Map<String, String> p, String list) {
        JsonObject user = user(p);
        JsonObject out = new JsonObject();
        out.addProperty("state", user.getAsJsonArray(list).contains(new JsonPrimitive(number(p.get("shared_id"), -1))));
        return out;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
