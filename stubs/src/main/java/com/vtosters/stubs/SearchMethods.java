package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Search: hints of people and communities by name (for mentions). */
final class SearchMethods {
    private SearchMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("search.getHints", p -> {
            String q = p.get("q", "").trim().toLowerCase();
            int limit = p.getInt("limit", 9);
            JsonArray items = new JsonArray();
            for (JsonObject user : state.users.values()) {
                if (user.get("id").getAsInt() == p.userId()) continue;
                String name = user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
                if (items.size() < limit && matches(q, name, user)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "profile");
                    item.add("profile", user.deepCopy());
                    items.add(item);
                }
            }
            for (JsonObject group : state.groups.values()) {
                if (items.size() < limit && matches(q, group.get("name").getAsString(), group)) {
                    JsonObject copy = group.deepCopy();
                    copy.remove("members");
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "group");
                    item.add("group", copy);
                    items.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
    }

    /** An empty query matches all; else a word of the name or the screen name starts with it. */
    private static boolean matches(String q, String name, JsonObject entity) {
        if (q.isEmpty()) return true;
        for (String word : name.toLowerCase().split("\\s+")) {
            if (word.startsWith(q)) return true;
        }
        return entity.has("screen_name") && entity.get("screen_name").getAsString().toLowerCase().startsWith(q);
    }
}
