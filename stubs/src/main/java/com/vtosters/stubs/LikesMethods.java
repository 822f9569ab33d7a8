package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Likes of posts, photos, videos, comments...: each kept as the set of users who like it. */
final class LikesMethods {
    private LikesMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("likes.add", p -> {
            Set<Integer> who = item(state, p);
            who.add(p.userId());
            // a like of a live flies over it for its viewers: an event of its long poll (type 7)
            JsonObject live = "video".equals(p.get("type", "")) ? state.videos.get(p.getInt("owner_id", p.userId()) + "_" + p.getInt("item_id")) : null;
            if (live != null && live.has("live") && live.get("live").getAsInt() == 1) {
                JsonObject event = new JsonObject();
                event.addProperty("id", state.nextId++);
                event.addProperty("type", 7);
                event.addProperty("from_id", p.userId());
                event.addProperty("date", System.currentTimeMillis() / 1000);
                VideoMethods.liveEvents(live).add(event);
                state.notifyAll();
            }
            return count(who);
        });
        server.on("likes.delete", p -> {
            Set<Integer> who = item(state, p);
            who.remove(p.userId());
            return count(who);
        });
        server.on("likes.isLiked", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("liked", item(state, p).contains(p.getInt("user_id", p.userId())) ? 1 : 0);
            // The copied flag is always 0 in this stub, unlike VK, where likes.isLiked reports
            // whether the user has also reposted the item.
            result.addProperty("copied", 0);
            return result;
        });
        server.on("likes.getList", p -> {
            List<Integer> ids = new ArrayList<>(item(state, p));
            ids.sort(null);
            int offset = p.getInt("offset", 0);
            List<Integer> page = ids.subList(Math.min(offset, ids.size()), Math.min(ids.size(), offset + p.getInt("count", 100)));
            JsonObject result = new JsonObject();
            result.addProperty("count", ids.size());
            if (p.getBool("extended")) {
                result.add("items", AccountMethods.users(state, page));
            } else {
                JsonArray items = new JsonArray();
                for (int id : page) items.add(id);
                result.add("items", items);
            }
            return result;
        });
    }

    private static Set<Integer> item(State state, Params p) throws ApiError {
        return state.likes(p.get("type"), p.getInt("owner_id", p.userId()), p.getInt("item_id"));
    }

    private static JsonObject count(Set<Integer> who) {
        JsonObject result = new JsonObject();
        result.addProperty("likes", who.size());
        return result;
    }
}
