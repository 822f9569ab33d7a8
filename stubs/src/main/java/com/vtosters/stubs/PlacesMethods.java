package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Places on the map: places.search finds those around a point, nearest first. */
final class PlacesMethods {
    private PlacesMethods() {
    }

    /** Metres between two points (haversine). */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("places.search", p -> {
            double lat = Double.parseDouble(p.get("latitude"));
            double lon = Double.parseDouble(p.get("longitude"));
            String q = p.get("q", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject place : state.places) {
                if (!place.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) continue;
                JsonObject item = place.deepCopy();
                item.addProperty("distance", distance(lat, lon, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()));
                found.add(item);
            }
            found.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
            int offset = p.getInt("offset", 0);
            int count = p.getInt("count", 30);
            JsonArray items = new JsonArray();
            Set<Integer> countryIds = new LinkedHashSet<>();
            for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
                items.add(found.get(i));
                if (found.get(i).has("country")) countryIds.add(found.get(i).get("country").getAsInt());
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", found.size());
            result.add("items", items);
            if (p.getBool("extended")) {
                JsonArray countries = new JsonArray();
                for (JsonObject c : state.countries) if (countryIds.contains(c.get("id").getAsInt())) countries.add(c);
                result.add("countries", countries);
            }
            return result;
        });
    }
}
