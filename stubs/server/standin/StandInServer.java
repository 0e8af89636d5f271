/*
 * Stand-in for the app's servers (config, API and file hosts), used by the tests and the README's start command.
 * It runs on this machine only (127.0.0.1), serves the XML config that GetConfig reads with every link key pointing
 * back at itself, and answers each endpoint from the seeded data in stubs/server/seed.json, keeping what the app sends
 * (accounts, comments, likes, purchases, messages) in memory. Billing stays in force: nothing is paid unless a test's
 * own call sets a balance or registers a code.
 *
 * The endpoints live in one class per area: Accounts, Store, Purchases, Billing, Talent, Comments. Files (songs,
 * samples, videos, images, the update APK) are served under GET /files/<name>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** One call the app made: the endpoint key (with any path suffix), the query string and the JSON body it sent. */
    public static class Call {
        public final String key;
        public final String query;
        public final JsonObject body;

        Call(String key, String query, JsonObject body) {
            this.key = key;
            this.query = query;
            this.body = body;
        }

        /** The path after the endpoint key, e.g. "3" for see_all_link/3 ("" when none). */
        public String rest() {
            int slash = key.indexOf('/');
            return slash < 0 ? "" : key.substring(slash + 1);
        }

        /** The n-th path segment after the endpoint key ("" when absent). */
        public String segment(int n) {
            String[] parts = rest().split("/");
            return n < parts.length ? parts[n] : "";
        }

        /** The page number the app appends to paged lists (1 when absent or not a number). */
        public int page() {
            try {
                return Math.max(1, Integer.parseInt(segment(0)));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    /** Answers one endpoint: returns the reply body (JSON or XML text). */
    public interface Endpoint {
        String handle(Call call) throws Exception;
    }

    private static final Path SEED = Paths.get("stubs/server/seed.json");
    /** A 1x1 PNG, served for every image name (thumbs, photos, push images). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, String> contentTypes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> configValues = new ConcurrentHashMap<>();
    /** File names the catalogue refers to (songs, samples, books, videos); each is served as a few bytes. */
    final Set<String> media = ConcurrentHashMap.newKeySet();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** Start-up messages given to the server (message_link), newest last. */
    public final List<JsonObject> messages = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Push messages given to the server (push_message_link_2), newest last. */
    public final List<JsonObject> pushes = Collections.synchronizedList(new ArrayList<JsonObject>());

    public final Accounts accounts;
    public final Store store;
    public final Purchases purchases;
    public final Billing billing;
    public final Talent talent;
    public final Comments comments;

    public StandInServer() throws IOException {
        this(0);
    }

    public StandInServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        });
        register("config", call -> configXml(), "text/xml; charset=utf-8");
        register("message_link", call -> latestMessage().toString());
        register("push_message_link_2", call -> latestPush().toString());
        accounts = new Accounts(this);
        store = new Store(this);
        purchases = new Purchases(this);
        billing = new Billing(this);
        talent = new Talent(this);
        comments = new Comments(this);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seeded state: accounts, purchases, balances, codes, comments, likes, messages and calls. */
    public synchronized void reset() {
        accounts.reset();
        purchases.reset();
        billing.reset();
        talent.reset();
        comments.reset();
        messages.clear();
        pushes.clear();
        configValues.clear();
        calls.clear();
    }

    /** http://127.0.0.1:PORT */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The URL the app's config_link setting takes. */
    public String configLink() {
        return base() + "/config";
    }

    public String link(String key) {
        return base() + "/" + key;
    }

    /** The URL of a file the server serves. */
    public String file(String name) {
        return base() + "/files/" + name;
    }

    public JsonObject seed() {
        return seed;
    }

    public void register(String key, Endpoint endpoint) {
        register(key, endpoint, "application/json; charset=utf-8");
    }

    public void register(String key, Endpoint endpoint, String contentType) {
        endpoints.put(key, endpoint);
        contentTypes.put(key, contentType);
    }

    /** Serves bytes under GET /files/<name>. */
    public void registerFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** Overrides (or adds) a plain config value, e.g. setConfigValue("app_version", "2.0") to offer an update. */
    public void setConfigValue(String key, String value) {
        configValues.put(key, value);
    }

    /** Gives the server a message; the message endpoint answers the newest one. */
    public void addMessage(int idx, String message, String actionType, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("idx", idx);
        m.addProperty("message", message);
        m.addProperty("action_type", actionType);
        m.addProperty("url", url);
        m.addProperty("repeat", "0");
        messages.add(m);
    }

    /**
     * Gives the server a push message (push_message_link_2 answers the newest one). notificationType 1..3 (which
     * of the app's three notification switches governs it); showDetail 0 opens url, 1 opens the issue
     * (issueType, issueIdx); notificationSize 1 custom image, 2 big picture, 0 plain; image: a file name the server
     * serves (e.g. "push.png") or "".
     */
    public void addPush(int idx, String message, int notificationType, int showDetail, String issueType,
                        String issueIdx, String url, int notificationSize, String image) {
        pushes.add(obj("idx", idx, "message", message, "notification_type", notificationType,
                "show_detail", showDetail, "issue_type", issueType, "issue_idx", issueIdx, "url", url,
                "notification_size", notificationSize, "image", image.isEmpty() ? "" : file(image)));
    }

    /** A plain push that opens a link. */
    public void addPush(int idx, String message, String url) {
        addPush(idx, message, 1, 0, "", "", url, 0, "");
    }

    /** A plain push that opens an item of the store (issueType "music" or "album"). */
    public void addIssuePush(int idx, String message, String issueType, String issueIdx) {
        addPush(idx, message, 1, 1, issueType, issueIdx, "", 0, "");
    }

    // Test controls of the areas, for convenience (the area objects are public too).

    public void setBalance(String who, long amount) {
        accounts.setBalance(who, amount);
    }

    public long balanceOf(String who) {
        return accounts.balanceOf(who);
    }

    public void addCode(String code, long amount) {
        billing.addCode(code, amount);
    }

    public void addPromoCode(String code, int days) {
        billing.addPromoCode(code, days);
    }

    public String verificationCodeFor(String phone) {
        return accounts.verificationCodeFor(phone);
    }

    JsonObject latestMessage() {
        synchronized (messages) {
            if (messages.isEmpty()) {
                return obj("idx", 0, "message", "", "action_type", "0", "url", "", "repeat", "0");
            }
            return messages.get(messages.size() - 1);
        }
    }

    JsonObject latestPush() {
        synchronized (pushes) {
            if (pushes.isEmpty()) {
                return obj("idx", 0, "message", "");
            }
            return pushes.get(pushes.size() - 1);
        }
    }

    /** The calls made to one endpoint (path suffixes included), oldest first. */
    public List<Call> callsTo(String key) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.key.equals(key) || c.key.startsWith(key + "/")) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /**
     * The config: one <config> element whose children are the prefs GetConfig stores. Every key listed under
     * "links" in the seed points at this server; the "values" are given as they are (after setConfigValue).
     */
    String configXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configs><config>\n");
        for (JsonElement key : seed.getAsJsonObject("config").getAsJsonArray("links")) {
            element(xml, key.getAsString(), link(key.getAsString()));
        }
        Map<String, String> values = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").getAsJsonObject("values").entrySet()) {
            values.put(e.getKey(), e.getValue().getAsString());
        }
        values.putAll(configValues);
        for (Map.Entry<String, String> e : values.entrySet()) {
            element(xml, e.getKey(), url(e.getValue()));
        }
        return xml.append("</config></configs>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append(">\n");
    }

    /** A seeded text with ${base} replaced by this server's address. */
    String url(String text) {
        return text.replace("${base}", base());
    }

    int pageSize() {
        return seed.has("page_size") ? seed.get("page_size").getAsInt() : 10;
    }

    /** One page (1-based) of a list. */
    <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * pageSize();
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize())));
    }

    /** True when a page after this one has entries. */
    boolean hasMore(List<?> all, int page) {
        return page * pageSize() < all.size();
    }

    /** The bytes of /files/<name>, or null when the server has no such file. */
    byte[] fileBytes(String name) {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        JsonObject seeded = seed.getAsJsonObject("files");
        if (seeded != null && seeded.has(name)) {
            return seeded.get(name).getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            return PNG;
        }
        if (media.contains(name)) {
            // An ID3 header and a line naming the file: enough bytes to download, save and checksum.
            return ("ID3\u0003\u0000\u0000\u0000\u0000\u0000\u0000ThanSin stand-in media " + name + "\n")
                    .getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = path.startsWith("/") ? path.substring(1) : path;
        int slash = key.indexOf('/');
        String head = slash < 0 ? key : key.substring(0, slash);
        byte[] raw = readAll(exchange.getRequestBody());
        JsonObject body = new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException notJson) {
                body = new JsonObject();
            }
        }
        Call call = new Call(key, exchange.getRequestURI().getRawQuery(), body);
        calls.add(call);
        int status = 200;
        byte[] reply;
        String type;
        if (head.equals("files")) {
            // /files/<name>[/anything]: the app appends its auth path to sample links
            String name = call.segment(0);
            reply = fileBytes(name);
            type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".mp4") ? "video/mp4" : "audio/mpeg";
            if (reply == null) {
                status = 404;
                reply = new byte[0];
            }
        } else {
            Endpoint endpoint = endpoints.containsKey(key) ? endpoints.get(key) : endpoints.get(head);
            type = endpoints.containsKey(key) ? contentTypes.get(key) : contentTypes.get(head);
            if (endpoint == null) {
                status = 404;
                reply = ("{\"result\":404,\"message\":\"no endpoint " + key + "\"}").getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                try {
                    synchronized (this) {
                        reply = endpoint.handle(call).getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    reply = obj("result", 0, "message", "" + e).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static final Gson GSON = new Gson();

    // JSON helpers for the areas.

    /** A JSON object from key/value pairs; values may be strings, numbers, booleans, JSON elements or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** A field as text ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a number (def when absent or not a number; true/false count as 1/0). */
    static long num(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
