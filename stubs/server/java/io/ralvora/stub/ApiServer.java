/*
 * A stand-in for the sticker API server, which can't be had here: a small HTTP server on loopback
 * with just the endpoints that the SDK calls, keeping everything in memory. Its catalogue of
 * stickers, categories and known API clients comes from ralvora-catalogue.json beside it, and
 * every sticker image of the catalogue is the same plain placeholder.
 * Alone: mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=io.ralvora.stub.ApiServer
 */
package io.ralvora.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {

    /** "imojiId reason" of each report, in order. */
    public final List<String> reports = new ArrayList<>();
    /** "imojiId originIdentifier" of each usage mark, in order. */
    public final List<String> usage = new ArrayList<>();
    /** Emails that a password reset was sent to. */
    public final List<String> passwordResets = new ArrayList<>();

    private final Gson gson = new Gson();
    private final Map<String, String> clients = new HashMap<>();
    private final List<Map<String, String>> categories = new ArrayList<>();
    private final Map<String, Sticker> stickers = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final byte[] placeholder;
    private HttpServer server;
    private int created;

    static class User {
        String email, password, externalId;
        final List<String> collection = new ArrayList<>();
        final Map<String, String> demographics = new HashMap<>();
    }

    static class Sticker {
        String id, artist, source, callbackUrl;
        List<String> tags;
        boolean featured;
        transient User owner;
        transient byte[] image, preview;
    }

    static class Catalogue {
        Map<String, String> clients;
        List<Map<String, String>> categories;
        List<Sticker> stickers;
    }

    /** An error answer: the HTTP code and the server status that its body carries. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String status) {
            super(status);
            this.code = code;
        }
    }

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/ralvora-catalogue.json")) {
            Catalogue catalogue = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
            clients.putAll(catalogue.clients);
            categories.addAll(catalogue.categories);
            for (Sticker sticker : catalogue.stickers) {
                stickers.put(sticker.id, sticker);
            }
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("/sticker-placeholder.png")) {
            placeholder = in.readAllBytes();
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The identifiers in the collection of the user that holds this access token. */
    public synchronized List<String> collection(String accessToken) {
        return new ArrayList<>(tokens.get(accessToken).collection);
    }

    public synchronized Map<String, String> demographics(String accessToken) {
        return new HashMap<>(tokens.get(accessToken).demographics);
    }

    public synchronized String callbackUrl(String imojiId) {
        return stickers.get(imojiId).callbackUrl;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("images/")) {
                body = image(path.substring("images/".length()));
                type = "image/png";
            } else {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                Object answer = answer(path, form(exchange), exchange.getRequestHeaders().getFirst("Authorization"), base);
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure failure) {
            code = failure.code;
            JsonObject error = new JsonObject();
            error.addProperty("status", failure.getMessage());
            error.addProperty("message", path + " failed");
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> form, String authorization, String base) throws Failure {
        if (path.equals("oauth/token")) {
            return token(form, authorization);
        }
        User user = authorization == null ? null : tokens.get(authorization.replace("Bearer ", ""));
        if (user == null) {
            throw new Failure(401, "INVALID_TOKEN");
        }
        switch (path) {
            case "user/anonymous/update":
                String email = required(form, "email");
                String password = required(form, "password");
                User holder = findByEmail(email);
                if (holder != null && holder != user) {
                    throw new Failure(400, "EMAIL_IN_USE");
                }
                user.email = email;
                user.password = password;
                return success();
            case "user/password/reset":
                if (findByEmail(required(form, "userName")) == null) {
                    throw new Failure(400, "INVALID_LOGIN");
                }
                passwordResets.add(form.get("userName"));
                return success();
            case "imojis/search":
                String query = required(form, "query").toLowerCase(Locale.US);
                List<Sticker> found = new ArrayList<>();
                for (Sticker sticker : stickers.values()) {
                    for (String tag : sticker.tags) {
                        if (tag.startsWith(query)) {
                            found.add(sticker);
                            break;
                        }
                    }
                }
                int offset = Integer.parseInt(form.getOrDefault("offset", "0"));
                return results(found.subList(Math.min(offset, found.size()), found.size()), form, base);
            case "imojis/sentence/search":
                List<String> words = List.of(required(form, "sentence").toLowerCase(Locale.US).split("\\W+"));
                List<Sticker> matching = new ArrayList<>();
                for (Sticker sticker : stickers.values()) {
                    if (!Collections.disjoint(sticker.tags, words)) {
                        matching.add(sticker);
                    }
                }
                return results(matching, form, base);
            case "imojis/featured/fetch":
                List<Sticker> featured = new ArrayList<>();
                for (Sticker sticker : stickers.values()) {
                    if (sticker.featured) {
                        featured.add(sticker);
                    }
                }
                return results(featured, form, base);
            case "imojis/fetchMultiple":
                return results(byIds(required(form, "ids")), form, base);
            case "imojis/categories/fetch":
                List<Map<String, String>> classified = new ArrayList<>();
                for (Map<String, String> category : categories) {
                    if (category.get("classification").equals(form.getOrDefault("classification", "Generic"))) {
                        classified.add(category);
                    }
                }
                return Map.of("categories", classified);
            case "user/imojis/collection/fetch":
                List<Sticker> collection = new ArrayList<>();
                for (String id : user.collection) {
                    Sticker sticker = stickers.get(id);
                    String kind = form.get("collectionType");
                    if (sticker != null && (kind == null || kind.equals(sticker.owner == user ? "Created" : "Liked"))) {
                        collection.add(0, sticker);
                    }
                }
                return results(collection, form, base);
            case "user/imojis/collection/add":
                String added = known(form);
                if (!user.collection.contains(added)) {
                    user.collection.add(added);
                }
                return success();
            case "user/imojis/remove":
                String removed = known(form);
                user.collection.remove(removed);
                if (stickers.get(removed).owner == user) {
                    stickers.remove(removed);
                }
                return success();
            case "analytics/imoji/sent":
                usage.add(known(form) + " " + form.get("originIdentifier"));
                return success();
            case "imoji/report":
                reports.add(known(form) + " " + form.get("reason"));
                return success();
            case "user/demographics":
                user.demographics.putAll(form);
                return success();
            case "imoji/create":
                Sticker sticker = new Sticker();
                sticker.id = "u" + (++created);
                sticker.owner = user;
                sticker.image = Base64.getDecoder().decode(required(form, "image"));
                sticker.preview = Base64.getDecoder().decode(required(form, "preview"));
                sticker.tags = form.containsKey("tags") ? List.of(form.get("tags").split(",")) : List.of();
                sticker.artist = user.email;
                stickers.put(sticker.id, sticker);
                user.collection.add(sticker.id);
                return Map.of("imoji", json(sticker, base));
            case "imoji/update":
                Sticker own = stickers.get(known(form));
                if (own.owner != user) {
                    throw new Failure(400, "BAD_PARAMETER");
                }
                own.callbackUrl = required(form, "callbackUrl");
                return success();
            case "imojis/attribution/fetch":
                Map<String, Object> attributions = new HashMap<>();
                for (Sticker attributed : byIds(required(form, "ids"))) {
                    String source = attributed.callbackUrl != null ? attributed.callbackUrl : attributed.source;
                    if (attributed.artist != null || source != null) {
                        Map<String, Object> attribution = new HashMap<>();
                        attribution.put("username", attributed.artist);
                        attribution.put("display_name", attributed.artist);
                        if (source != null) {
                            attribution.put("source", source);
                            attribution.put("source_tld", java.net.URI.create(source).getHost());
                        }
                        attribution.put("is_public", attributed.owner == null ? 1 : 0);
                        attributions.put(attributed.id, attribution);
                    }
                }
                return Map.of("attributions", attributions);
            default:
                throw new Failure(404, "NOT_FOUND");
        }
    }

    private Object token(Map<String, String> form, String authorization) throws Failure {
        String credentials = authorization == null || !authorization.startsWith("Basic ") ? ":"
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        String[] client = credentials.split(":", 2);
        if (!client[1].equals(clients.get(client[0]))) {
            throw new Failure(401, "INVALID_CLIENT");
        }
        User user;
        if ("client_credentials".equals(form.get("grant_type"))) {
            user = new User();
            users.add(user);
        } else if ("password".equals(form.get("grant_type"))) {
            String username = required(form, "username");
            String password = required(form, "password");
            if (username.equals("$externaluser")) {
                JsonObject external = gson.fromJson(password, JsonObject.class);
                if (!external.has("externalId") || external.get("externalId").isJsonNull()) {
                    throw new Failure(400, "BAD_PARAMETER");
                }
                String externalId = external.get("providerName").getAsString() + ":" + external.get("externalId").getAsString();
                user = null;
                for (User known : users) {
                    if (externalId.equals(known.externalId)) {
                        user = known;
                    }
                }
                if (user == null) {
                    user = new User();
                    user.externalId = externalId;
                    user.email = external.has("email") ? external.get("email").getAsString() : null;
                    users.add(user);
                }
            } else {
                user = findByEmail(username);
                if (user == null || !password.equals(user.password)) {
                    throw new Failure(400, "INVALID_LOGIN");
                }
            }
        } else {
            throw new Failure(400, "BAD_PARAMETER");
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, user);
        Map<String, Object> answer = new HashMap<>();
        answer.put("access_token", accessToken);
        answer.put("refresh_token", UUID.randomUUID().toString());
        answer.put("expiration", System.currentTimeMillis() + 3600_000L);
        return answer;
    }

    private byte[] image(String name) throws Failure {
        Sticker sticker = stickers.get(name.replaceAll("(-bordered|-thumb)?\\.png$", ""));
        if (sticker == null) {
            throw new Failure(404, "NOT_FOUND");
        }
        if (sticker.image == null) {
            return placeholder;
        }
        return name.endsWith("-thumb.png") ? sticker.preview : sticker.image;
    }

    private User findByEmail(String email) {
        for (User user : users) {
            if (email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    private String known(Map<String, String> form) throws Failure {
        String id = required(form, "imojiId");
        if (!stickers.containsKey(id)) {
            throw new Failure(400, "BAD_PARAMETER");
        }
        return id;
    }

    private List<Sticker> byIds(String ids) {
        List<Sticker> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (stickers.containsKey(id)) {
                found.add(stickers.get(id));
            }
        }
        return found;
    }

    private static String required(Map<String, String> form, String name) throws Failure {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(400, "BAD_PARAMETER");
        }
        return value;
    }

    private static Map<String, String> success() {
        return Map.of("status", "SUCCESS");
    }

    private Map<String, Object> results(List<Sticker> found, Map<String, String> form, String base) {
        int limit = Integer.parseInt(form.getOrDefault("numResults", "60"));
        List<Object> results = new ArrayList<>();
        for (Sticker sticker : found.subList(0, Math.min(limit, found.size()))) {
            results.add(json(sticker, base));
        }
        return Map.of("results", results);
    }

    private static Map<String, Object> json(Sticker sticker, String base) {
        String image = base + "images/" + sticker.id;
        return Map.of("id", sticker.id, "tags", sticker.tags, "full", image + ".png",
                "fullBordered", image + "-bordered.png", "thumbnail", image + "-thumb.png");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
