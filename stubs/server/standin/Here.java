/*
 * Stand-in for HERE's geocoder (6.2/search.json) and router (routing/7.2/calculateroute.json),
 * answering in the shapes that CoreDataParser and assets/www/map.html read. Addresses come from
 * stubs/data/addresses.json: a "lat,lng" text gets the nearest first, any other text the
 * addresses that share words with it, the one with the most words in common first (none when no
 * word is shared). A route's time is its straight distance at 25 km/h. Answers are
 * indented JSON, over several lines.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Here {

    private static final double METRES_PER_SECOND = 25 / 3.6;

    private Here() {
    }

    static String search(String text) {
        try {
            JSONArray all = new JSONArray(StandIns.readData("addresses.json"));
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                found.add(all.getJSONObject(i));
            }
            final double[] point = latLng(text == null ? "" : text);
            if (point != null) {
                found.sort(Comparator.comparingDouble(a -> distance(point[0], point[1], a.optDouble("Latitude"), a.optDouble("Longitude"))));
            } else {
                final List<String> words = words(text == null ? "" : text);
                final Map<JSONObject, Integer> shared = new HashMap<>();
                for (JSONObject a : found) {
                    shared.put(a, common(words, a));
                }
                found.removeIf(a -> shared.get(a) == 0);
                found.sort(Comparator.comparingInt(a -> -shared.get(a)));
            }
            JSONArray results = new JSONArray();
            for (JSONObject a : found) {
                JSONObject address = new JSONObject()
                        .put("Label", label(a)).put("Street", a.getString("Street")).put("HouseNumber", a.getString("HouseNumber"))
                        .put("District", a.getString("District")).put("PostalCode", a.getString("PostalCode"))
                        .put("City", a.getString("City")).put("State", a.getString("State"));
                JSONObject position = new JSONObject().put("Latitude", a.getDouble("Latitude")).put("Longitude", a.getDouble("Longitude"));
                // Each result has only Address and DisplayPosition, whereas HERE's geocoder
                // results also carry Relevance, MatchLevel and NavigationPosition.
                results.put(new JSONObject().put("Location", new JSONObject().put("Address", address).put("DisplayPosition", position)));
            }
            JSONArray view = new JSONArray();
            if (results.length() > 0) {
                view.put(new JSONObject().put("Result", results));
            }
            return new JSONObject().put("Response", new JSONObject().put("View", view)).toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String route(Map<String, String> query) {
        double[] from = latLng(String.valueOf(query.get("waypoint0")));
        double[] to = latLng(String.valueOf(query.get("waypoint1")));
        try {
            if (from == null || to == null) {
                // StandIns sends this error with status 200, whereas HERE's router answers bad
                // input with HTTP 400.
                return new JSONObject().put("type", "ApplicationError").put("subtype", "InvalidInputData").toString();
            }
            long seconds = Math.round(distance(from[0], from[1], to[0], to[1]) / METRES_PER_SECOND);
            // The summary holds only the two times, always equal. HERE's router also gives
            // distance and baseTime, and its times can differ with traffic.
            JSONObject summary = new JSONObject().put("trafficTime", seconds).put("travelTime", seconds);
            JSONArray route = new JSONArray().put(new JSONObject().put("summary", summary));
            return new JSONObject().put("response", new JSONObject().put("route", route)).toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String label(JSONObject a) {
        return a.optString("Street") + " " + a.optString("HouseNumber") + ", " + a.optString("District") + ", "
                + a.optString("City") + " - " + a.optString("State") + ", " + a.optString("PostalCode");
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** The distinct words of a text, without accents or case. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : plain(text).split("[^\\p{Alnum}]+")) {
            if (!word.isEmpty() && !words.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    /** How many of the words an address's label shares. */
    private static int common(List<String> words, JSONObject a) {
        List<String> own = words(label(a));
        own.retainAll(words);
        return own.size();
    }

    /** The two numbers of a "lat,lng" text, or null for any other text. */
    static double[] latLng(String text) {
        String[] parts = text.trim().split("\\s*,\\s*");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between two points on the earth's surface. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
