/*
 * Answers these methods from the State object that the test server shares among its handlers.
 * Results reflect only the seeded data and earlier calls of the same run, never a real account.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

/** Users, groups, the account (with the device contacts it imported), the server time and execute. */
final class AccountMethods {
    private AccountMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("users.get", p -> {
            List<Integer> ids = p.getInts("user_ids");
            if (ids.isEmpty()) ids.add(p.userId());
            JsonArray result = new JsonArray();
            // Every stored field comes back whatever fields asks for, and only friend_status and
            // is_friend follow fields. The VK API, by contrast, adds optional fields only when
            // fields names them.
            for (int id : ids) result.add(p.get("access_token", null) == null || !asksFriendship(p) ? user(state, id) : user(state, id, p.userId()));
            return result;
        });
        server.on("groups.getById", p -> {
            List<Integer> ids = p.getInts("group_ids");
            ids.addAll(p.getInts("group_id"));
            if (ids.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
            JsonArray result = new JsonArray();
            for (int id : ids) {
                JsonObject group = state.groups.get(Math.abs(id));
                if (group == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: group " + id);
                group = group.deepCopy();
                group.addProperty("members_count", state.groupMembers.get(Math.abs(id)).size());
                Integer viewer = p.get("access_token", null) == null ? null : p.userId();
                group.addProperty("is_member", viewer != null && state.groupMembers.get(Math.abs(id)).contains(viewer) ? 1 : 0);
                result.add(group);
            }
            return result;
        });
        // The communities recommended to the user (category 0): those the user is not a member of.
        server.on("groups.getCatalog", p -> {
            int me = p.userId();
            JsonArray items = new JsonArray();
            // Any category_id or subcategory_id is ignored here, unlike the VK API's
            // groups.getCatalog, which picks communities by category.
            for (java.util.Map.Entry<Integer, JsonObject> group : state.groups.entrySet()) {
                if (!state.groupMembers.get(group.getKey()).contains(me)) items.add(group.getValue());
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
        server.on("groups.join", p -> membership(state, p, true));
        server.on("groups.leave", p -> membership(state, p, false));
        server.on("utils.getServerTime", p -> new JsonPrimitive(System.currentTimeMillis() / 1000));
        server.on("account.getInfo", p -> {
            p.userId();
            return state.account.getAsJsonObject("info").deepCopy();
        });
        // One of the account's settings (the list account.getInfo gives) switched on or off: its "available".
        server.on("account.setInfo", p -> {
            p.userId();
            String name = p.get("name");
            boolean on = !"0".equals(p.get("value")) && !"false".equals(p.get("value"));
            JsonArray settings = state.account.getAsJsonObject("info").getAsJsonArray("settings");
            JsonObject setting = null;
            for (JsonElement e : settings) {
                if (name.equals(e.getAsJsonObject().get("name").getAsString())) setting = e.getAsJsonObject();
            }
            if (setting == null) {
                setting = new JsonObject();
                setting.addProperty("name", name);
                settings.add(setting);
            }
            setting.addProperty("available", on);
            return new JsonPrimitive(1);
        });
        // A conversation's notifications for the viewer: on (time 0), off for time seconds or for good (-1), with or
        // without sound; the conversations give it back as push_settings, the long poll tells the viewer (12: off, 10: on).
        server.on("account.setSilenceMode", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            if (peer < 0 ? !state.groups.containsKey(-peer) : !state.chats.containsKey(peer) && !state.users.containsKey(peer)) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id");
            }
            long time = Long.parseLong(p.get("time", "0"));
            if (time == 0) {
                state.silence.remove(me + ":" + peer);
            } else {
                JsonObject silence = new JsonObject();
                silence.addProperty("disabled_until", time < 0 ? -1 : System.currentTimeMillis() / 1000 + time);
                silence.addProperty("disabled_forever", time < 0);
                silence.addProperty("no_sound", "0".equals(p.get("sound", "1")));
                state.silence.put(me + ":" + peer, silence);
            }
            JsonArray update = new JsonArray();
            update.add(time == 0 ? 10 : 12);
            update.add(peer);
            update.add(16);
            state.addEvent(me, update);
            return new JsonPrimitive(1);
        });
        server.on("account.getProfileInfo", p -> {
            JsonObject info = state.account.getAsJsonObject("profileInfo").deepCopy();
            JsonObject me = user(state, p.userId());
            for (String field : new String[]{"first_name", "last_name", "screen_name", "sex"}) info.add(field, me.get(field));
            return info;
        });
        server.on("execute", p -> Script.run(server, p, p.get("code")));
        server.on("account.getModels", p -> {
            p.userId();
            List<String> names = java.util.Arrays.asList(p.get("names", "").split(","));
            int version = p.getInt("version", 1);
            JsonArray models = new JsonArray();
            for (JsonObject m : state.mlModels) {
                if (names.contains(m.get("name").getAsString()) && m.get("version").getAsInt() >= version) models.add(m.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("models", models);
            return result;
        });
        server.on("account.importMessagesContacts", p -> {
            Map<String, JsonObject> mine = state.contacts.computeIfAbsent(p.userId(), k -> new LinkedHashMap<>());
            String device = p.get("device_id", "");
            for (JsonElement e : JsonParser.parseString(p.get("contacts")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                String key = device + ":" + c.get("device_local_id").getAsString() + ":" + c.get("phone").getAsString();
                if (c.has("deleted") && c.get("deleted").getAsBoolean()) {
                    mine.remove(key);
                    continue;
                }
                JsonObject contact = mine.containsKey(key) ? mine.get(key) : new JsonObject();
                if (!contact.has("id")) contact.addProperty("id", state.nextId++);
                contact.addProperty("name", c.get("name").getAsString());
                contact.addProperty("local_name", c.get("name").getAsString());
                contact.addProperty("phone", c.get("phone").getAsString());
                contact.addProperty("local_phone", c.get("phone").getAsString());
                contact.addProperty("device_local_id", c.get("device_local_id").getAsString());
                String digits = c.get("phone").getAsString().replaceAll("\\D", "");
                for (JsonObject u : state.users.values()) {
                    if (u.has("mobile_phone") && u.get("mobile_phone").getAsString().replaceAll("\\D", "").equals(digits)) {
                        contact.addProperty("user_id", u.get("id").getAsInt());
                    }
                }
                mine.put(key, contact);
            }
            return new JsonPrimitive(1);
        });
        server.on("account.getContactList", p -> {
            JsonArray contacts = new JsonArray();
            JsonArray profiles = new JsonArray();
            for (JsonObject c : state.contacts.getOrDefault(p.userId(), new LinkedHashMap<>()).values()) {
                contacts.add(c.deepCopy());
                if (c.has("user_id")) profiles.add(user(state, c.get("user_id").getAsInt()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", contacts.size());
            result.add("contacts", contacts);
            result.add("profiles", profiles);
            return result;
        });
    }

    static JsonObject user(State state, int id) throws ApiError {
        JsonObject user = state.users.get(id);
        if (user == null) throw new ApiError(113, "Invalid user id");
        return user.deepCopy();
    }

    /** The user with the viewer's friendship with him. */
    static JsonObject user(State state, int id, int viewer) throws ApiError {
        JsonObject user = user(state, id);
        int status = FriendsMethods.status(state, viewer, id);
        user.addProperty("friend_status", status);
        user.addProperty("is_friend", status == 3 ? 1 : 0);
        return user;
    }

    /** Whether the asked fields name the viewer's friendship with a user (the API gives it only then). */
    static boolean asksFriendship(Params p) {
        return java.util.Arrays.asList(p.get("fields", "").split(",")).stream().anyMatch(f -> f.equals("friend_status") || f.equals("is_friend"));
    }

    /** {@link #users(State, Iterable)}, each with the viewer's friendship with him when the asked fields name it. */
    static JsonArray users(State state, Iterable<Integer> ids, Params p) throws ApiError {
        JsonArray result = users(state, ids);
        if (!asksFriendship(p)) return result;
        JsonArray withFriendship = new JsonArray();
        for (JsonElement u : result) withFriendship.add(user(state, u.getAsJsonObject().get("id").getAsInt(), p.userId()));
        return withFriendship;
    }

    /** Profiles of the given users, for the "profiles" of extended answers. */
    static JsonArray users(State state, Iterable<Integer> ids) throws ApiError {
        List<Integer> seen = new ArrayList<>();
        JsonArray result = new JsonArray();
        for (int id : ids) {
            if (id > 0 && id < 2000000000 && !seen.contains(id)) {
                seen.add(id);
                result.add(user(state, id));
            }
        }
        return result;
    }

    private static JsonPrimitive membership(State state, Params p, boolean join) throws ApiError {
        int groupId = p.getInt("group_id");
        if (!state.groups.containsKey(groupId)) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id");
        if (join) state.groupMembers.get(groupId).add(p.userId());
        else state.groupMembers.get(groupId).remove(p.userId());
        return new JsonPrimitive(1);
    }
}
