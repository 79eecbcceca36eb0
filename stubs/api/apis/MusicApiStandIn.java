// Stand-in for the app's two web search APIs, which can't be reached here: a small HTTP server on
// 127.0.0.1 that answers both hosts from stubs/api/catalog.tsv. The app reaches it through the
// JVM's http.proxyHost/http.proxyPort settings, so its fixed addresses stay as they are.
package apis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers each request by host and path in handle: on the first host a code from /external/hello
 * is accepted once by /external/auth, and only with the MD5 hex of that code plus the salt, and
 * the token it returns then opens search and download, while the other host's search needs no
 * token. Each search keeps the rows whose artist and title together hold every query word, then
 * cuts one page from them. An unknown host or path gets a 404 with a JSON error, while a refused
 * code, hash or token still gets a 200 whose body is an error.
 */
public class MusicApiStandIn {

    /** The first API's page size: small, so that a query with three matches has a second page. */
    static final int FIRST_PAGE_SIZE = 2;

    private final String salt;
    private final List<String[]> first = new ArrayList<>();
    private final List<String[]> fallback = new ArrayList<>();
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private volatile boolean tokensExpireAtOnce;

    public MusicApiStandIn(String salt) throws IOException {
        this.salt = salt;
        for (String line : Files.readAllLines(Paths.get("stubs/api/catalog.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] row = line.split("\t");
            (row[0].equals("first") ? first : fallback).add(row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Host and path of every request answered so far, e.g. "zaycev.net/external/auth". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets the access tokens issued, as the real API does when they expire. */
    public void forgetTokens() {
        tokens.clear();
    }

    /** Makes every access token expire as soon as it is issued, so that each search refuses it. */
    public void expireTokensAtOnce() {
        tokensExpireAtOnce = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        requests.add(host + uri.getPath());
        String body = null;
        if ("zaycev.net".equals(host)) body = answerFirst(uri.getPath(), query);
        else if ("pleer.com".equals(host) && uri.getPath().equals("/browser-extension/search")) body = answerFallback(query);
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answerFirst(String path, Map<String, String> query) {
        switch (path) {
            case "/external/hello": {
                String code = UUID.randomUUID().toString();
                codes.add(code);
                return "{\"token\":" + quote(code) + "}";
            }
            case "/external/auth": {
                String code = query.getOrDefault("code", "");
                if (!codes.remove(code) || !md5(code + salt).equals(query.get("hash"))) return error("wrong hash");
                String token = UUID.randomUUID().toString();
                if (!tokensExpireAtOnce) tokens.add(token);
                return "{\"token\":" + quote(token) + "}";
            }
            case "/external/search": {
                if (!tokens.contains(query.getOrDefault("access_token", ""))) return error("access token is not valid");
                StringBuilder tracks = new StringBuilder();
                for (String[] row : page(matches(first, query.get("query")), query.get("page"), FIRST_PAGE_SIZE)) {
                    int seconds = Integer.parseInt(row[4]);
                    tracks.append(tracks.length() == 0 ? "" : ",")
                            .append("{\"id\":").append(row[1])
                            .append(",\"artistName\":").append(quote(row[2]))
                            .append(",\"track\":").append(quote(row[3]))
                            .append(",\"duration\":").append(quote(String.format(Locale.ROOT, "00:%02d:%02d", seconds / 60, seconds % 60)))
                            .append(",\"size\":").append(quote(String.format(Locale.ROOT, "%.2f", Long.parseLong(row[5]) / 1048576.0)))
                            .append(",\"bitrate\":").append(row[6]).append("}");
                }
                return "{\"tracks\":[" + tracks + "]}";
            }
            case "/external/download": {
                if (!tokens.contains(query.getOrDefault("access_token", ""))) return error("access token is not valid");
                for (String[] row : first) {
                    if (row[1].equals(query.get("id"))) return "{\"url\":" + quote("http://zaycev.net/files/" + row[1] + ".mp3") + "}";
                }
                return error("no such track");
            }
            default:
                return null;
        }
    }

    private String answerFallback(Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "30"));
        StringBuilder tracks = new StringBuilder();
        for (String[] row : page(matches(fallback, query.get("q")), query.get("page"), limit)) {
            tracks.append(tracks.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(quote(row[1]))
                    .append(",\"artist\":").append(quote(row[2]))
                    .append(",\"track\":").append(quote(row[3]))
                    .append(",\"length\":").append(row[4])
                    .append(",\"size\":").append(row[5])
                    .append(",\"bitrate\":").append(quote(row[6] + " Kb/s"))
                    .append(",\"file\":").append(quote(row[7])).append("}");
        }
        return "{\"tracks\":[" + tracks + "]}";
    }

    /** Rows whose artist or title hold every word of the query, case-insensitive. */
    private static List<String[]> matches(List<String[]> rows, String query) {
        List<String[]> found = new ArrayList<>();
        String[] words = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] row : rows) {
            String text = (row[2] + " " + row[3]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (all) found.add(row);
        }
        return found;
    }

    /** Page numbers start at 1. */
    private static List<String[]> page(List<String[]> rows, String page, int size) {
        int from = (Integer.parseInt(page == null ? "1" : page) - 1) * size;
        return from < 0 || from >= rows.size() ? new ArrayList<String[]>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
