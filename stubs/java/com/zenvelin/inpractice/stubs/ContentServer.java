package com.zenvelin.inpractice.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's content server, which can't be had: a small working replacement that
 * speaks the app's protocol (one JSON POST per request type under /api/, every answer carrying
 * Status {Code, Description, Message}, Code "" on success) from the JSON files in stubs/data/,
 * and answers GET requests with the plain files under stubs/data/www/. Tests and the start command
 * run it in-process on 127.0.0.1, port 0. Entitlements are a purchase check: a login gets none
 * unless a test grants them with grantEntitlements.
 */
public final class ContentServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private interface Api {
        /** Answers the request body; user is the session's user for session requests, else null. */
        JsonObject answer(JsonObject body, JsonObject user);
    }

    private final HttpServer server;
    private final String baseUrl;
    private final File www;
    private final JsonObject app;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> content = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<JsonObject> whatsNew = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    // by user name
    private final Map<String, List<String>> entitlements = new HashMap<>();
    private final Map<String, List<String>> bookmarks = new HashMap<>();
    private final Map<String, List<JsonObject>> uploads = new HashMap<>();

    private ContentServer(File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        www = new File(dataDir, "www");
        app = read(dataDir, "app.json").getAsJsonObject();
        for (JsonElement user : read(dataDir, "users.json").getAsJsonArray()) {
            users.put(str(user.getAsJsonObject(), "UserName"), user.getAsJsonObject());
        }
        // Each top-level entry is the content of its key; any nested object with an Id and a Type
        // (info sub-items, calculators) can be fetched by its Id too.
        JsonObject items = read(dataDir, "content.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
            content.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        walk(items, o -> {
            if (o.has("Id") && o.has("Type")) content.putIfAbsent(str(o, "Id"), o);
        });
        for (JsonElement item : read(dataDir, "whatsnew.json").getAsJsonArray()) {
            whatsNew.add(item.getAsJsonObject());
        }
        whatsNew.sort(Comparator.comparing((JsonObject o) -> str(o, "PublishedDate")).reversed());

        api("MarketVersion", false, (body, user) -> {
            JsonObject answer = ok();
            answer.add("AppVersion", app.get("AppVersion"));
            return answer;
        });
        api("Login", false, (body, none) -> {
            JsonObject user = users.get(str(body, "UserName"));
            if (user == null || !str(user, "Password").equals(str(body, "Password"))) {
                return status("IP001", "Login failed", "The user name or password is incorrect.");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, user);
            JsonObject answer = ok();
            answer.addProperty("SessionId", session);
            for (String field : new String[] {"UserId", "FirstName", "LastName", "Subscriptions"}) {
                answer.add(field, user.get(field));
            }
            answer.add("Entitlements", GSON.toJsonTree(list(entitlements, str(user, "UserName"))));
            return answer;
        });
        api("VerifyApplication", true, (body, user) -> {
            JsonObject answer = ok();
            for (Map.Entry<String, JsonElement> entry : app.entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
            answer.remove("AppVersion");
            // The EULA is pending only while the user's accepted version is older than ours.
            if (!older(str(body, "EulaVersion"), str(app, "EulaVersion"))) answer.addProperty("EulaUrl", "");
            return answer;
        });
        api("UserState", true, (body, user) -> {
            List<String> marks = list(bookmarks, str(user, "UserName"));
            if (body.get("Bookmarks") instanceof JsonArray) {
                marks.clear();
                for (JsonElement id : body.getAsJsonArray("Bookmarks")) marks.add(id.getAsString());
            }
            JsonArray stored = new JsonArray();
            for (String id : marks) {
                JsonObject mark = new JsonObject();
                mark.addProperty("id", id);
                stored.add(mark);
            }
            JsonObject answer = ok();
            answer.add("Bookmarks", stored);
            return answer;
        });
        api("SubmitPlayer", true, (body, user) -> {
            list(uploads, str(user, "UserName")).add(body);
            return ok();
        });
        api("GetContent", false, (body, user) -> manifest(str(body, "ContentId")));
        api("GetInfo", false, (body, user) -> manifest(str(body, "InfoGuid")));
        api("GetPageDetails", true, (body, user) -> {
            JsonObject item = find(str(body, "ContentId"));
            if (item == null) return notFound(str(body, "ContentId"));
            JsonObject answer = ok();
            for (String field : new String[] {"CmeLabel", "AccreditationId", "LastUpdatedDate"}) {
                answer.addProperty(field, item.has(field) ? str(item, field) : "");
            }
            return answer;
        });
        api("GetWhatsNew", false, (body, none) -> whatsNew(body));

        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            File file = new File(www, path);
            if (!file.isFile()) file = new File(www, path + ".html");
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type.startsWith("text/") ? type + "; charset=utf-8" : type, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
    }

    /** Binds 127.0.0.1 on a free port and loads the data from dataDir (stubs/data). */
    public static ContentServer start(File dataDir) {
        try {
            return new ContentServer(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stands for a purchase: the user's later logins carry these product ids as entitlements. */
    public synchronized void grantEntitlements(String userName, String... productIds) {
        List<String> granted = list(entitlements, userName);
        for (String id : productIds) {
            if (!granted.contains(id)) granted.add(id);
        }
    }

    public synchronized List<String> getBookmarks(String userName) {
        return new ArrayList<>(list(bookmarks, userName));
    }

    /** The SubmitPlayer bodies received from the user's sessions. */
    public synchronized List<JsonObject> getUploads(String userName) {
        return new ArrayList<>(list(uploads, userName));
    }

    /** The app data the server answers from (MarketVersion, VerifyApplication); tests may change it. */
    public JsonObject app() {
        return app;
    }

    private void api(String endpoint, boolean needsSession, Api api) {
        server.createContext("/api/" + endpoint, exchange -> {
            JsonObject answer;
            synchronized (this) {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
                JsonObject user = sessions.get(str(body, "SessionId"));
                answer = needsSession && user == null
                        ? status("IP002", "Session expired", "Please log in again.")
                        : api.answer(body, user);
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        });
    }

    private JsonObject manifest(String id) {
        JsonObject item = find(id);
        if (item == null) return notFound(id);
        JsonObject manifestItem = new JsonObject();
        manifestItem.addProperty("Id", id);
        manifestItem.addProperty("Type", str(item, "Type"));
        manifestItem.addProperty("JsonContent", GSON.toJson(item));
        JsonArray manifest = new JsonArray();
        manifest.add(manifestItem);
        JsonObject answer = ok();
        answer.add("ManifestItems", manifest);
        return answer;
    }

    /** Items newest first, each filter that the body names applied, then Start and Count. */
    private JsonObject whatsNew(JsonObject body) {
        String chapterId = str(body, "ChapterId");
        String productId = str(body, "SpecialtyId");
        String userId = str(body, "UserId");
        List<String> products = null;
        if (userId != null && !userId.isEmpty()) {
            products = new ArrayList<>();
            for (JsonObject user : users.values()) {
                if (userId.equals(str(user, "UserId"))) products = list(entitlements, str(user, "UserName"));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : whatsNew) {
            String chapter = str(item, "ChapterId");
            if (chapterId != null && !chapterId.isEmpty() && !chapterId.equalsIgnoreCase(chapter)) continue;
            if (productId != null && !productId.isEmpty() && !holds(productId, chapter)) continue;
            if (products != null && products.stream().noneMatch(product -> holds(product, chapter))) continue;
            found.add(item);
        }
        int count = body.has("Count") ? body.get("Count").getAsInt() : found.size();
        JsonArray items = new JsonArray();
        for (int i = body.has("Start") ? body.get("Start").getAsInt() : 0; i < found.size() && items.size() < count; i++) {
            items.add(found.get(i));
        }
        JsonObject answer = ok();
        answer.add("Items", items);
        return answer;
    }

    /** Whether the table of contents with this id holds a node with the given id. */
    private boolean holds(String tocId, String id) {
        boolean[] found = {false};
        walk(content.get(tocId), o -> found[0] |= id.equalsIgnoreCase(str(o, "Id")));
        return found[0];
    }

    private JsonObject find(String id) {
        return id == null ? null : content.get(id);
    }

    private JsonElement read(File dir, String name) throws IOException {
        // "{base}" in the data stands for this server's base URL (links the app opens as they are).
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8);
        return JsonParser.parseString(text.replace("{base}", baseUrl));
    }

    /** Visits every object of a JSON tree, parents first. */
    private static void walk(JsonElement element, Consumer<JsonObject> visit) {
        if (element instanceof JsonArray) {
            for (JsonElement child : element.getAsJsonArray()) walk(child, visit);
        } else if (element instanceof JsonObject) {
            visit.accept(element.getAsJsonObject());
            for (Map.Entry<String, JsonElement> child : element.getAsJsonObject().entrySet()) walk(child.getValue(), visit);
        }
    }

    /** Whether version a is older than b, number by number; a missing one is the oldest. */
    private static boolean older(String a, String b) {
        if (a == null || a.isEmpty()) return true;
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff < 0;
        }
        return false;
    }

    private static <T> List<T> list(Map<String, List<T>> byUser, String userName) {
        return byUser.computeIfAbsent(userName, name -> new ArrayList<>());
    }

    private static String str(JsonObject o, String field) {
        JsonElement value = o.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject notFound(String id) {
        return status("IP004", "Not found", "No content with the id " + id + ".");
    }

    private static JsonObject ok() {
        return status("", "", "");
    }

    private static JsonObject status(String code, String description, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("Code", code);
        status.addProperty("Description", description);
        status.addProperty("Message", message);
        JsonObject answer = new JsonObject();
        answer.add("Status", status);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
