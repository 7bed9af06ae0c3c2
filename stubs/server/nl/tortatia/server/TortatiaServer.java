/*
 * Stand-in for the Tortatia server (stubs/): a small working replacement, since the real one can't
 * be had here. It serves every endpoint of api/TortatiaAPI.Service under /api/, stores what it is
 * sent in memory and answers from it, and checks the X-Silverstripe-Apitoken header. It is also
 * the licence authority: an account's Account_Expire lies in the past and its Fleet is 0, so the
 * app shows its expired state. /maps/api/directions/json is the Google Directions stand-in
 * (Directions.java). Tests start it with start(0); the README starts it with main.
 */
package nl.tortatia.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TortatiaServer {

    /** The tables the app reads and writes, by the lower-case first segment of their path. */
    private static final List<String> TABLES = Arrays.asList("rit", "vasterit", "extrainfo", "auto", "contact", "locatie");
    /** The ride types the annual report sums, as the app sends them (R.array.types_api). */
    private static final List<String> TYPES = Arrays.asList("Zakelijk", "Woon-werk", "Privé");
    private static final String[] REPORT_KEYS = {"Business", "WW", "Private"};
    /** What an account's PUT may change; the licence fields are the server's alone. */
    private static final List<String> ACCOUNT_FIELDS = Arrays.asList("Volledige_Naam", "Auto_Mail_Adresses", "Auto_Mail_Interval", "App_OS", "App_Version");

    private final Gson gson = new Gson();
    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    /** token -> {user id, expiry in epoch seconds} */
    private final Map<String, long[]> tokens = new HashMap<>();
    private long nextId = 1;
    private HttpServer http;
    private ExecutorService executor;
    private final Directions directions = new Directions();

    public static void main(String[] args) throws IOException {
        TortatiaServer server = new TortatiaServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Tortatia server: -Dtortatia.api.url=" + url
                + " -Dtortatia.directions.url=" + server.directionsUrl());
    }

    /** Starts on the given port of this machine (0: a free one) and returns the app's base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return directionsUrl() + "/api/";
    }

    /** The value for GeoApiContext.Builder.baseUrlOverride. */
    public String directionsUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Creates an account as auth/register does and returns its user id, or null if the email is taken. */
    public synchronized Long register(String firstname, String surname, String email, String pwd) {
        if (findUser(email) != null) return null;
        JsonObject user = new JsonObject();
        long id = nextId++;
        user.addProperty("ID", id);
        user.addProperty("Email", email);
        user.addProperty("Voornaam", firstname);
        user.addProperty("Achternaam", surname);
        user.addProperty("Volledige_Naam", (firstname + " " + surname).trim());
        user.addProperty("Account_Type", "Particulier");
        // the day before the account was made: no licence has been bought
        user.addProperty("Account_Expire", LocalDate.now().minusDays(1).toString());
        user.addProperty("Fleet", 0);
        user.addProperty("Vergoeding_ZAK", 0.23);
        user.addProperty("Vergoeding_WW", 0.19);
        user.addProperty("Auto_Mail_Adresses", email);
        user.addProperty("Auto_Mail_Interval", "Maand");
        user.addProperty("Taal", "nl");
        table("accountsettings").put(id, user);
        passwords.put(id, pwd);
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Object[] answer;
        try {
            if (path.equals("/maps/api/directions/json")) {
                answer = new Object[]{200, directions.answer(query)};
            } else if (path.toLowerCase().startsWith("/api/")) {
                synchronized (this) {
                    answer = api(ex.getRequestMethod(), path.substring(5).split("/"), query, body,
                            ex.getRequestHeaders().getFirst("X-Silverstripe-Apitoken"));
                }
            } else {
                answer = error(404, "Niet gevonden");
            }
        } catch (RuntimeException e) {
            answer = error(400, String.valueOf(e.getMessage()));
        }
        byte[] out = (answer[1] instanceof String ? (String) answer[1] : gson.toJson(answer[1])).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders((Integer) answer[0], out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Returns {HTTP status, JSON body}. */
    private Object[] api(String method, String[] segments, Map<String, String> query, String body, String token) {
        String first = segments[0].toLowerCase();
        String second = segments.length > 1 ? segments[1].toLowerCase() : "";
        if (first.equals("auth") && method.equals("POST")) {
            if (second.equals("login")) {
                Map<String, String> form = parseQuery(body);
                JsonObject user = findUser(form.get("email"));
                if (user == null || !passwords.get(user.get("ID").getAsLong()).equals(form.get("pwd"))) {
                    return failure("De ingevoerde inloggegevens zijn incorrect");
                }
                return new Object[]{200, login(user.get("ID").getAsLong())};
            }
            if (second.equals("register")) {
                JsonObject create = JsonParser.parseString(body).getAsJsonObject();
                String email = string(create, "email"), pwd = string(create, "pwd");
                if (email.isEmpty() || pwd.isEmpty()) return failure("Vul een e-mailadres en een wachtwoord in");
                Long id = register(string(create, "firstname"), string(create, "surname"), email, pwd);
                return id == null ? failure("Dit e-mailadres is al in gebruik") : new Object[]{200, login(id)};
            }
        }
        long[] session = token == null ? null : tokens.get(token);
        if (session == null || session[1] < System.currentTimeMillis() / 1000) {
            return error(401, "Ongeldige of verlopen API-token");
        }
        long user = session[0];
        Long id = segments.length > 1 && segments[1].matches("\\d+") ? Long.valueOf(segments[1]) : null;
        if (first.equals("accountsettings") && id != null && id == user) {
            JsonObject account = table(first).get(user);
            if (method.equals("PUT")) {
                JsonObject update = JsonParser.parseString(body).getAsJsonObject();
                for (String field : ACCOUNT_FIELDS) {
                    if (update.has(field)) account.add(field, update.get(field));
                }
            }
            return new Object[]{200, account};
        }
        if (first.equals("custom") && second.equals("jaarrapport") && segments.length == 3) {
            return new Object[]{200, annualReport(user, segments[2])};
        }
        if (!TABLES.contains(first) || segments.length > 2 || (segments.length == 2 && id == null)) {
            return error(404, "Niet gevonden");
        }
        Map<Long, JsonObject> table = table(first);
        if (id == null && method.equals("GET")) {
            return new Object[]{200, list(table, user, query)};
        }
        if (id == null && method.equals("POST")) {
            JsonObject record = relations(JsonParser.parseString(body).getAsJsonObject());
            record.addProperty("ID", nextId);
            record.addProperty("Gebruiker", user);
            table.put(nextId++, record);
            return new Object[]{200, record};
        }
        JsonObject record = id == null ? null : table.get(id);
        if (record == null || record.get("Gebruiker").getAsLong() != user) {
            return error(404, "Niet gevonden");
        }
        switch (method) {
            case "GET":
                return new Object[]{200, record};
            case "PUT":
                JsonObject update = relations(JsonParser.parseString(body).getAsJsonObject());
                update.remove("ID");
                update.remove("Gebruiker");
                for (Map.Entry<String, JsonElement> e : update.entrySet()) record.add(e.getKey(), e.getValue());
                return new Object[]{200, record};
            case "DELETE":
                table.remove(id);
                return error(200, "Verwijderd");
            default:
                return error(405, "Methode niet toegestaan");
        }
    }

    private JsonObject login(long user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expire = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        tokens.put(token, new long[]{user, expire});
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        result.addProperty("userID", user);
        result.addProperty("token", token);
        result.addProperty("expire", expire);
        return result;
    }

    /**
     * The user's records, filtered by the plain query parameters (XID matches the relation X),
     * sorted by X__sort=ASC|DESC (else by ID), __limitPerX=n keeps the n latest by Date for each
     * value of X, __limit=n (0: all) keeps the first n.
     */
    private List<JsonObject> list(Map<Long, JsonObject> table, long user, Map<String, String> query) {
        List<JsonObject> records = new ArrayList<>();
        Comparator<JsonObject> order = Comparator.comparing(r -> r.get("ID").getAsLong());
        for (JsonObject r : table.values()) {
            boolean match = r.get("Gebruiker").getAsLong() == user;
            for (Map.Entry<String, String> q : query.entrySet()) {
                String key = q.getKey().endsWith("ID") && q.getKey().length() > 2 ? q.getKey().substring(0, q.getKey().length() - 2) : q.getKey();
                if (!key.contains("__")) match &= r.has(key) && !r.get(key).isJsonNull() && r.get(key).getAsString().equals(q.getValue());
            }
            if (match) records.add(r);
        }
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (q.getKey().endsWith("__sort")) {
                Comparator<JsonObject> by = byField(q.getKey().substring(0, q.getKey().length() - 6));
                order = q.getValue().equalsIgnoreCase("DESC") ? by.reversed() : by;
            }
        }
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (q.getKey().startsWith("__limitPer")) {
                String field = q.getKey().substring(10);
                Map<String, Integer> counts = new HashMap<>();
                records.sort(byField("Date").reversed());
                records.removeIf(r -> counts.merge(String.valueOf(r.get(field)), 1, Integer::sum) > Integer.parseInt(q.getValue()));
            }
        }
        records.sort(order);
        int limit = Integer.parseInt(query.getOrDefault("__limit", "0"));
        return limit > 0 && records.size() > limit ? records.subList(0, limit) : records;
    }

    private static Comparator<JsonObject> byField(String field) {
        return (a, b) -> {
            JsonElement x = a.get(field), y = b.get(field);
            if (x == null || x.isJsonNull()) return y == null || y.isJsonNull() ? 0 : -1;
            if (y == null || y.isJsonNull()) return 1;
            if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
                return Double.compare(x.getAsDouble(), y.getAsDouble());
            }
            return x.getAsString().compareTo(y.getAsString());
        };
    }

    /**
     * Months 1..12 of the year: per ride type its km (Eind_Afstand - Begin_Afstand less the detour,
     * as the app prices a ride); the detour km (Omrij_Kilometers) count as private.
     */
    private Map<String, Map<String, Long>> annualReport(long user, String year) {
        Map<String, Map<String, Long>> months = new LinkedHashMap<>();
        for (int m = 1; m <= 12; m++) {
            Map<String, Long> month = new LinkedHashMap<>();
            for (String key : REPORT_KEYS) month.put(key, 0L);
            months.put(String.valueOf(m), month);
        }
        for (JsonObject ride : table("rit").values()) {
            String date = string(ride, "Date");
            int type = TYPES.indexOf(string(ride, "Type"));
            if (ride.get("Gebruiker").getAsLong() != user || type < 0 || !date.startsWith(year + "-")) continue;
            Map<String, Long> month = months.get(String.valueOf(Integer.parseInt(date.substring(5, 7))));
            long km = Math.max(0, number(ride, "Eind_Afstand") - number(ride, "Begin_Afstand"));
            long detour = Math.min(km, Math.max(0, number(ride, "Omrij_Kilometers")));
            month.merge(REPORT_KEYS[type], km - detour, Long::sum);
            month.merge("Private", detour, Long::sum);
        }
        return months;
    }

    /** Stores a has_one relation sent as XID (Contact, Locatie) under X, as the responses read it. */
    private static JsonObject relations(JsonObject sent) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            String key = e.getKey();
            record.add(key.endsWith("ID") && key.length() > 2 ? key.substring(0, key.length() - 2) : key, e.getValue());
        }
        return record;
    }

    private JsonObject findUser(String email) {
        for (JsonObject user : table("accountsettings").values()) {
            if (user.get("Email").getAsString().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private Map<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private static Object[] failure(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", false);
        result.addProperty("message", message);
        return new Object[]{200, result};
    }

    private static Object[] error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        return new Object[]{code, result};
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
