package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The menu: account.getMenu (its sections, the smart ones first, at most count of them), the games
 * of apps.getFromMenu and the services of superApp.get.
 */
final class MenuMethods {
    private MenuMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("account.getMenu", p -> {
            p.userId();
            int count = p.getInt("count", Integer.MAX_VALUE);
            JsonArray items = new JsonArray();
            JsonArray smart = new JsonArray();
            for (JsonElement e : state.menu.getAsJsonArray("sections")) {
                JsonObject section = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("name", section.get("name"));
                item.add("enabled", section.get("enabled"));
                items.add(item);
                if (section.has("smart") && section.get("smart").getAsBoolean() && smart.size() < count) smart.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            result.add("smart_items", smart);
            return result;
        });
        server.on("apps.getFromMenu", p -> {
            p.userId();
            JsonArray games = state.menu.getAsJsonArray("games").deepCopy();
            JsonObject result = new JsonObject();
            result.addProperty("count", games.size());
            result.add("items", games);
            return result;
        });
        server.on("superApp.get", p -> {
            p.userId();
            JsonObject result = new JsonObject();
            result.add("services", state.menu.getAsJsonObject("services").deepCopy());
            return result;
        });
    }
}
