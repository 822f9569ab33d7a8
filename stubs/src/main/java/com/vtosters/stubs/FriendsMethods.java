package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Friends: lists, search, who is online, requests and removal. */
final class FriendsMethods {
    private FriendsMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("friends.get", p -> list(state, p, friends(state, p.getInt("user_id", p.userId())), p.userId()));
        server.on("friends.search", p -> {
            String q = p.get("q", "").toLowerCase();
            List<Integer> found = new ArrayList<>();
            for (int id : friends(state, p.getInt("user_id", p.userId()))) {
                JsonObject user = state.users.get(id);
                String name = user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
                if (name.toLowerCase().contains(q)) found.add(id);
            }
            return list(state, p, found, p.userId());
        });
        server.on("friends.getOnline", p -> {
            JsonArray ids = new JsonArray();
            for (int id : friends(state, p.getInt("user_id", p.userId()))) {
                if (state.users.get(id).has("online") && state.users.get(id).get("online").getAsInt() == 1) ids.add(id);
            }
            return ids;
        });
        server.on("friends.add", p -> {
            int me = p.userId();
            int other = p.getInt("user_id");
            AccountMethods.user(state, other);
            if (other == me) throw new ApiError(174, "Cannot add user himself as friend");
            if (state.friendRequests.remove(other + ":" + me)) {
                state.friends.add(key(me, other));
                return new JsonPrimitive(2);
            }
            boolean again = !state.friendRequests.add(me + ":" + other);
            return new JsonPrimitive(again ? 4 : 1);
        });
        server.on("friends.delete", p -> {
            int me = p.userId();
            int other = p.getInt("user_id");
            JsonObject result = new JsonObject();
            result.addProperty("success", 1);
            if (state.friends.remove(key(me, other))) result.addProperty("friend_deleted", 1);
            else if (state.friendRequests.remove(me + ":" + other)) result.addProperty("out_request_deleted", 1);
            else if (state.friendRequests.remove(other + ":" + me)) result.addProperty("in_request_deleted", 1);
            else throw new ApiError(100, "One of the parameters specified was missing or invalid: not a friend");
            return result;
        });
    }

    static String key(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    static List<Integer> friends(State state, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (int id : state.users.keySet()) if (state.friends.contains(key(userId, id))) ids.add(id);
        return ids;
    }

    /** 0 none, 1 request sent, 2 request received, 3 friends. */
    static int status(State state, int viewer, int other) {
        if (state.friends.contains(key(viewer, other))) return 3;
        if (state.friendRequests.contains(viewer + ":" + other)) return 1;
        return state.friendRequests.contains(other + ":" + viewer) ? 2 : 0;
    }

    /** {count, items}: ids, or the users when fields are asked for. */
    private static JsonObject list(State state, Params p, List<Integer> ids, int viewer) throws ApiError {
        List<JsonElement> items = new ArrayList<>();
        for (int id : ids) items.add(p.get("fields", "").isEmpty() ? new JsonPrimitive(id) : AccountMethods.user(state, id, viewer));
        return AudioMethods.page(items, p);
    }
}
