/*
 * Stand-in for Google Directions (stubs/), served by TortatiaServer at /maps/api/directions/json in
 * the JSON that google-maps-services parses. It places origin and destination by "lat,lng" or by a
 * Dutch place name from stubs/server/places.txt, and returns driving routes whose distance and
 * duration follow from the great-circle distance between the two: one route, or with
 * alternatives=true four, so that the fastest, the shortest and the longest are three different
 * routes and the first is none of them. A place it can't place gives NOT_FOUND; a key that doesn't
 * start with AIza gives REQUEST_DENIED.
 */
package nl.tortatia.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Directions {

    /** Per route: road length as a factor of the straight distance, speed in km/h, name, sideways bend. */
    private static final Object[][] ROUTES = {
            {1.30, 80, "N-weg", 0.05},
            {1.25, 100, "A-weg", 0.15},
            {1.15, 70, "binnenweg", -0.05},
            {1.45, 110, "ringweg", -0.2},
    };
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    private final Map<String, double[]> places = new LinkedHashMap<>();

    Directions() {
        try {
            // stubs/server/places.txt, found from this class in target/test-classes/nl/tortatia/server
            Path file = Paths.get(Directions.class.getResource("Directions.class").toURI()).getParent()
                    .resolve("../../../../../stubs/server/places.txt").normalize();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split(";");
                if (f.length == 3 && !line.startsWith("#")) {
                    places.put(f[0].trim(), new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("places.txt", e);
        }
    }

    Map<String, Object> answer(Map<String, String> query) {
        String key = query.getOrDefault("key", "");
        // The query's mode, waypoints, avoid and language parameters are never read, so every
        // answer is a driving route with Dutch texts, whereas Google honours them.
        String origin = query.getOrDefault("origin", ""), destination = query.getOrDefault("destination", "");
        // Only the AIza prefix is checked; Google rejects any key it does not recognise.
        if (!key.startsWith("AIza")) return map("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "routes", new Object[0]);
        if (origin.isEmpty() || destination.isEmpty()) return map("status", "INVALID_REQUEST", "routes", new Object[0]);
        double[] from = place(origin), to = place(destination);
        // Each geocoded waypoint holds only geocoder_status, without the place_id and types that
        // Google adds.
        Object[] waypoints = {map("geocoder_status", from == null ? "ZERO_RESULTS" : "OK"), map("geocoder_status", to == null ? "ZERO_RESULTS" : "OK")};
        if (from == null || to == null) return map("status", "NOT_FOUND", "geocoded_waypoints", waypoints, "routes", new Object[0]);
        double straight = meters(from, to);
        List<Object> routes = new ArrayList<>();
        // Here alternatives=true always yields all four routes, while Google returns however many
        // alternatives it finds.
        for (Object[] r : "true".equals(query.get("alternatives")) ? ROUTES : Arrays.copyOf(ROUTES, 1)) {
            double bend = (Double) r[3];
            double[] via = {(from[0] + to[0]) / 2 - bend * (to[1] - from[1]), (from[1] + to[1]) / 2 + bend * (to[0] - from[0])};
            long length = Math.round(straight * (Double) r[0]);
            long seconds = Math.round(length / ((Integer) r[1] / 3.6));
            long half = length / 2, halfTime = seconds / 2;
            Object[] steps = {
                    step("Rijd vanaf <b>" + origin + "</b> over de <b>" + r[2] + "</b>", half, halfTime, from, via),
                    step("Uw bestemming <b>" + destination + "</b> is bereikt", length - half, seconds - halfTime, via, to)};
            // start_address and end_address repeat the query text as given, where Google gives the
            // formatted address it geocoded.
            Map<String, Object> leg = map("steps", steps, "distance", distance(length), "duration", duration(seconds),
                    "start_location", latLng(from), "end_location", latLng(to), "start_address", origin, "end_address", destination);
            routes.add(map("summary", r[2], "legs", new Object[]{leg}, "waypoint_order", new int[0],
                    "overview_polyline", map("points", polyline(from, via, to)),
                    "bounds", map("northeast", latLng(new double[]{Math.max(Math.max(from[0], to[0]), via[0]), Math.max(Math.max(from[1], to[1]), via[1])}),
                            "southwest", latLng(new double[]{Math.min(Math.min(from[0], to[0]), via[0]), Math.min(Math.min(from[1], to[1]), via[1])})),
                    "copyrights", "Tortatia stand-in", "warnings", new String[0]));
        }
        return map("status", "OK", "geocoded_waypoints", waypoints, "routes", routes);
    }

    /** "lat,lng", or the known place whose name (a whole word) ends last in the text, the longest on a tie. */
    private double[] place(String text) {
        Matcher m = LAT_LNG.matcher(text);
        if (m.matches()) return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        double[] found = null;
        int end = -1, length = 0;
        for (Map.Entry<String, double[]> p : places.entrySet()) {
            Matcher w = Pattern.compile("(?<![\\p{L}\\d])" + Pattern.quote(p.getKey()) + "(?![\\p{L}\\d])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
            while (w.find()) {
                if (w.end() > end || (w.end() == end && p.getKey().length() > length)) {
                    found = p.getValue();
                    end = w.end();
                    length = p.getKey().length();
                }
            }
        }
        return found;
    }

    private static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> step(String html, long meters, long seconds, double[] from, double[] to) {
        return map("html_instructions", html, "distance", distance(meters), "duration", duration(seconds),
                "start_location", latLng(from), "end_location", latLng(to), "polyline", map("points", polyline(from, to)),
                "travel_mode", "DRIVING");
    }

    private static Map<String, Object> distance(long meters) {
        return map("value", meters, "text", String.format(Locale.US, "%.1f km", meters / 1000.0));
    }

    private static Map<String, Object> duration(long seconds) {
        long minutes = Math.round(seconds / 60.0);
        return map("value", seconds, "text", minutes >= 60 ? minutes / 60 + " uur " + minutes % 60 + " min." : minutes + " min.");
    }

    private static Map<String, Object> latLng(double[] p) {
        return map("lat", p[0], "lng", p[1]);
    }

    /** The encoded polyline format: per point the rounded 1e-5 degree deltas, 5 bits a character. */
    private static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
