/*
 * Registers a tags.getList handler that filters stored tags by owner, content type and optional
 * title query, joins each to its good, and returns an offset/count page plus the total match
 * count.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Tags that mark goods on the photos and videos of an owner. */
final class TagsMethods {
    private TagsMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("tags.getList", p -> {
            int owner = p.getInt("owner_id");
            String type = p.get("content_type", "photo");
            String query = p.get("q", null);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject tag : state.tags) {
                if (tag.get("owner_id").getAsInt() != owner || !type.equals(tag.get("content_type").getAsString())) continue;
                JsonObject good = state.goods.get(tag.get("item").getAsString());
                if (good == null) continue;
                String title = good.get("title").getAsString();
                if (query != null && !title.toLowerCase().contains(query.toLowerCase())) continue;
                JsonObject link = new JsonObject();
                link.addProperty("id", tag.get("item").getAsString());
                link.addProperty("title", title);
                link.add("product", good.deepCopy());
                link.addProperty("is_active", tag.get("is_active").getAsBoolean());
                if (good.has("photos") && good.getAsJsonArray("photos").size() > 0) link.add("photo", good.getAsJsonArray("photos").get(0));
                JsonObject item = new JsonObject();
                item.addProperty("id", tag.get("id").getAsInt());
                item.add("link", link);
                found.add(item);
            }
            JsonArray items = new JsonArray();
            int offset = p.getInt("offset", 0);
            for (int i = offset; i < Math.min(found.size(), offset + p.getInt("count", 20)); i++) items.add(found.get(i));
            JsonObject result = new JsonObject();
            result.addProperty("count", found.size());
            result.add("items", items);
            return result;
        });
    }
}
