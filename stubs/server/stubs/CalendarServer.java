// Stand-in for the Google Calendar API server (https://www.googleapis.com), which can't be had here:
// a small HTTPS server on 127.0.0.1:443 that keeps each account's calendars and events in memory.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An account (named by its bearer token; the sign-in stand-in's tokens are "stub-token:" + account
 * name) starts with only its primary calendar, whose id and summary are the account name; a test may
 * add others with {@link #addCalendar}. A request without such a token is refused (401).
 *
 * It answers what the app calls: calendarList.list, events.list (as the real API: timeMin and
 * timeMax are exclusive bounds of an event's end and start; q: words of the summary, description or
 * location; pages of maxResults events, 250 by default, with nextPageToken and pageToken),
 * events.insert, events.update (request bodies may be gzipped), and POST /batch
 * (multipart/mixed with one application/http request per part, as google-api-client's BatchRequest
 * sends it; the token is in each part), answering the parts in order.
 *
 * The JVM reaches it as www.googleapis.com through -Djdk.net.hosts.file and trusts its self-signed
 * key through -Djavax.net.ssl.trustStore (pom.xml makes both at build time); it listens on
 * 127.0.0.1:443 with the key in that same key store. Its TLS comes from the JVM's first TLS provider
 * (Conscrypt under Robolectric, whose EC parameters break the JDK's own server-side TLS).
 */
public class CalendarServer {

    private static final String TOKEN_PREFIX = "Bearer stub-token:";
    private static final String BASE = "/calendar/v3";

    /** account name, then calendar id, then the calendar (its entry and events). */
    private final Map<String, Map<String, Cal>> accounts = new TreeMap<>();
    private final HttpsServer server;
    private int nextId = 1;

    private static final class Cal {
        final JsonObject entry = new JsonObject();
        final Map<String, JsonObject> events = new LinkedHashMap<>();
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public CalendarServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a calendar to the account, as the user could in the Calendar web app. */
    public synchronized void addCalendar(String account, String id, String summary) {
        calendar(account, id, summary);
    }

    /** The events of the account's calendar, in the order they were added. */
    public synchronized List<JsonObject> events(String account, String calendarId) {
        return new ArrayList<>(calendar(account, calendarId, null).events.values());
    }

    private Map<String, Cal> account(String account) {
        return accounts.computeIfAbsent(account, a -> {
            Map<String, Cal> calendars = new LinkedHashMap<>();
            calendars.put(a, newCal(a, a, true));
            return calendars;
        });
    }

    private Cal calendar(String account, String id, String summary) {
        Map<String, Cal> calendars = account(account);
        String key = "primary".equals(id) ? account : id;
        if (summary != null) {
            calendars.putIfAbsent(key, newCal(key, summary, false));
        }
        return calendars.get(key);
    }

    private static Cal newCal(String id, String summary, boolean primary) {
        Cal cal = new Cal();
        cal.entry.addProperty("kind", "calendar#calendarListEntry");
        cal.entry.addProperty("id", id);
        cal.entry.addProperty("summary", summary);
        cal.entry.addProperty("accessRole", "owner");
        if (primary) {
            cal.entry.addProperty("primary", true);
        }
        return cal;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            String contentType = "application/json; charset=UTF-8";
            Answer answer;
            try {
                if ("POST".equals(exchange.getRequestMethod()) && "/batch".equals(exchange.getRequestURI().getPath())) {
                    answer = batch(headers, body);
                    contentType = "multipart/mixed; boundary=batch_stub";
                } else {
                    answer = call(exchange.getRequestMethod(), exchange.getRequestURI(), headers, body);
                }
            } catch (RuntimeException e) { // a request it can't read
                answer = error(400, "Bad Request");
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Runs each part's request (its headers over the batch's own) and answers the parts in order. */
    private Answer batch(Map<String, String> outer, String body) {
        String boundary = "--" + outer.get("Content-Type").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (String part : body.split(Pattern.quote(boundary))) {
            String[] blocks = part.replace("\r\n", "\n").split("\n\n", 3);
            if (blocks.length < 2) {
                continue; // the preamble and the closing "--"
            }
            String[] request = blocks[1].split("\n");
            String[] line = request[0].split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(outer);
            for (int i = 1; i < request.length; i++) {
                String[] header = request[i].split(":", 2);
                if (header.length == 2) {
                    headers.put(header[0].trim(), header[1].trim());
                }
            }
            Answer answer = call(line[0], URI.create(line[1]), headers, blocks.length > 2 ? blocks[2].trim() : "");
            out.append("--batch_stub\r\nContent-Type: application/http\r\nContent-ID: response-").append(++n)
                    .append("\r\n\r\nHTTP/1.1 ").append(answer.status).append(answer.status < 300 ? " OK" : " Error")
                    .append("\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n").append(answer.body).append("\r\n");
        }
        return new Answer(200, out.append("--batch_stub--\r\n").toString());
    }

    private static String account(Map<String, String> headers) {
        String auth = headers.get("Authorization");
        return auth != null && auth.startsWith(TOKEN_PREFIX) ? auth.substring(TOKEN_PREFIX.length()) : null;
    }

    private synchronized Answer call(String method, URI uri, Map<String, String> headers, String body) {
        String account = account(headers);
        if (account == null) {
            return error(401, "Login Required");
        }
        String[] path = uri.getRawPath().substring(uri.getRawPath().startsWith(BASE) ? BASE.length() : 0).split("/");
        // The query is ignored here, so maxResults and pageToken have no effect and every calendar
        // comes in one page, unlike the real calendarList.list.
        if (method.equals("GET") && uri.getRawPath().equals(BASE + "/users/me/calendarList")) {
            JsonArray items = new JsonArray();
            account(account).values().forEach(c -> items.add(c.entry));
            return list("calendar#calendarList", items, null);
        }
        // "", "calendars", {calendarId}, "events" [, {eventId}]
        Cal cal = path.length >= 4 && path[1].equals("calendars") && path[3].equals("events")
                ? calendar(account, decode(path[2]), null) : null;
        if (cal == null) {
            return error(404, "Not Found");
        }
        if (path.length == 4 && method.equals("GET")) {
            Map<String, String> query = query(uri);
            JsonArray items = new JsonArray();
            // Here pageToken is a plain count of matching events to skip, and maxResults has no
            // upper cap. The real API's page tokens are opaque, and its pages stop at 2500 events.
            int from = Integer.parseInt(query.getOrDefault("pageToken", "0")); // pages of maxResults, 250 by default
            int max = Integer.parseInt(query.getOrDefault("maxResults", "250"));
            int n = 0;
            for (JsonObject event : cal.events.values()) {
                // Other parameters such as singleEvents, orderBy and showDeleted are ignored, so
                // recurring events are never expanded into instances as the real API does.
                if (query.containsKey("timeMin") && !time(event, "end").isAfter(time(query.get("timeMin"))) // end after timeMin
                        || query.containsKey("timeMax") && !time(event, "start").isBefore(time(query.get("timeMax"))) // start before timeMax
                        || query.containsKey("q") && !matches(event, query.get("q"))) {
                    continue;
                }
                if (n++ >= from && items.size() < max) {
                    items.add(event);
                }
            }
            return list("calendar#events", items, n > from + max ? String.valueOf(from + max) : null);
        }
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); // as the API: no finer than milliseconds
        if (path.length == 4 && method.equals("POST")) {
            JsonObject event = new JsonParser().parse(body).getAsJsonObject();
            // Any id in the request body is replaced with ev1, ev2 and so on. The real API keeps a
            // valid id that the client chose.
            event.addProperty("id", "ev" + nextId++);
            event.addProperty("kind", "calendar#event");
            event.addProperty("status", "confirmed");
            event.addProperty("created", now);
            event.addProperty("updated", now);
            cal.events.put(event.get("id").getAsString(), event);
            return new Answer(200, event.toString());
        }
        String id = path.length == 5 ? decode(path[4]) : null;
        if (method.equals("PUT") && cal.events.containsKey(id)) {
            JsonObject event = new JsonParser().parse(body).getAsJsonObject();
            event.addProperty("id", id);
            event.add("created", cal.events.get(id).get("created"));
            event.addProperty("updated", now);
            cal.events.put(id, event);
            return new Answer(200, event.toString());
        }
        return error(404, "Not Found");
    }

    private static Answer list(String kind, JsonArray items, String nextPageToken) {
        JsonObject list = new JsonObject();
        list.addProperty("kind", kind);
        list.add("items", items);
        if (nextPageToken != null) {
            list.addProperty("nextPageToken", nextPageToken);
        }
        return new Answer(200, list.toString());
    }

    private static Answer error(int code, String message) {
        return new Answer(code, "{\"error\":{\"errors\":[{\"domain\":\"global\",\"message\":\"" + message
                + "\"}],\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    /** Every word of q occurs in the summary, description or location, ignoring case. */
    private static boolean matches(JsonObject event, String q) {
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"summary", "description", "location"}) {
            JsonElement value = event.get(field);
            text.append(value == null ? "" : value.getAsString().toLowerCase(Locale.ROOT)).append('\n');
        }
        for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (text.indexOf(word) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only timed events work. An all-day event (start.date with no dateTime) throws here, and the
     * request is answered with 400. The real API lists such events.
     */
    private static Instant time(JsonObject event, String which) {
        return time(event.getAsJsonObject(which).get("dateTime").getAsString());
    }

    private static Instant time(String rfc3339) {
        return OffsetDateTime.parse(rfc3339).toInstant();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new TreeMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return query;
    }

    /** Percent-decoding of a URI part (not form decoding: a '+' stays a '+'). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
