package com.vtosters.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The reference lists: the cities of a country, found by the start of their names. */
final class DatabaseMethods {
    private DatabaseMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("database.getCities", p -> {
            int country = p.getInt("country_id");
            // Ignores need_all: an empty q lists all cities, where VK lists only main ones.
            String q = p.get("q", "").toLowerCase(Locale.ROOT);
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement c : state.cities) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("country_id").getAsInt() == country && city.get("title").getAsString().toLowerCase(Locale.ROOT).startsWith(q)) {
                    list.add(city);
                }
            }
            return AudioMethods.page(list, p);
        });
    }
}
