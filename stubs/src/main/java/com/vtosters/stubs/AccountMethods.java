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
        State st = server.state;
        server.on("users.get", p -> {
            List<Integer> ids = p.getInts("user_ids");
            if (ids.isEmpty()) ids.add(p.userId());
            JsonArray result = new JsonArray();
            for (int id : ids) result.add(p.get("access_token", null) == null || !asksFriendship(p) ? user(st, id) : user(st, id, p.userId()));
            return result;
        });
        server.on("groups.getById", p -> {
            List<Integer> ids = p.getInts("group_ids");
            ids.addAll(p.getInts("group_id"));
            if (ids.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_ids is undefined");
            JsonArray result = new JsonArray();
            for (int id : ids) {
                JsonObject group = st.groups.get(Math.abs(id));
                if (group == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: group " + id);
                group = group.deepCopy();
                group.addProperty("members_count", st.groupMembers.get(Math.abs(id)).size());
                Integer viewer = p.get("access_token", null) == null ? null : p.userId();
                group.addProperty("is_member", viewer != null && st.groupMembers.get(Math.abs(id)).contains(viewer) ? 1 : 0);
                result.add(group);
            }
            return result;
        });
        // The communities recommended to the user (category 0): those the user is not a member of.
        server.on("groups.getCatalog", p -> {
            int me = p.userId();
            JsonArray items = new JsonArray();
            for (java.util.Map.Entry<Integer, JsonObject> group : st.groups.entrySet()) {
                if (!st.groupMembers.get(group.getKey()).contains(me)) items.add(group.getValue());
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
        server.on("groups.join", p -> membership(st, p, true));
        server.on("groups.leave", p -> membership(st, p, false));
        server.on("utils.getServerTime", p -> new JsonPrimitive(System.currentTimeMillis() / 1000));
        server.on("account.getInfo", p -> {
            p.userId();
            return st.account.getAsJsonObject("info").deepCopy();
        });
        // One of the account's settings (the list account.getInfo gives) switched on or off: its "available".
        server.on("account.setInfo", p -> {
            p.userId();
            String name = p.get("name");
            boolean on = !"0".equals(p.get("value")) && !"false".equals(p.get("value"));
            JsonArray settings = st.account.getAsJsonObject("info").getAsJsonArray("settings");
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
            if (peer < 0 ? !st.groups.containsKey(-peer) : !st.chats.containsKey(peer) && !st.users.containsKey(peer)) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id");
            }
            long time = Long.parseLong(p.get("time", "0"));
            if (time == 0) {
                st.silence.remove(me + ":" + peer);
            } else {
                JsonObject silence = new JsonObject();
                silence.addProperty("disabled_until", time < 0 ? -1 : System.currentTimeMillis() / 1000 + time);
                silence.addProperty("disabled_forever", time < 0);
                silence.addProperty("no_sound", "0".equals(p.get("sound", "1")));
                st.silence.put(me + ":" + peer, silence);
            }
            JsonArray update = new JsonArray();
            update.add(time == 0 ? 10 : 12);
            update.add(peer);
            update.add(16);
            st.addEvent(me, update);
            return new JsonPrimitive(1);
        });
        server.on("account.getProfileInfo", p -> {
            JsonObject info = st.account.getAsJsonObject("profileInfo").deepCopy();
            JsonObject me = user(st, p.userId());
            for (String field : new String[]{"first_name", "last_name", "screen_name", "sex"}) info.add(field, me.get(field));
            return info;
        });
        server.on("execute", p -> Script.run(server, p, p.get("code")));
        server.on("account.getModels", p -> {
            p.userId();
            List<String> names = java.util.Arrays.asList(p.get("names", "").split(","));
            int version = p.getInt("version", 1);
            JsonArray models = new JsonArray();
            for (JsonObject m : st.mlModels) {
                if (names.contains(m.get("name").getAsString()) && m.get("version").getAsInt() >= version) models.add(m.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("models", models);
            return result;
        });
        server.on("account.importMessagesContacts", p -> {
            Map<String, JsonObject> mine = st.contacts.computeIfAbsent(p.userId(), k -> new LinkedHashMap<>());
            String device = p.get("device_id", "");
            for (JsonElement e : JsonParser.parseString(p.get("contacts")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                String key = device + ":" + c.get("device_local_id").getAsString() + ":" + c.get("phone").getAsString();
                if (c.has("deleted") && c.get("deleted").getAsBoolean()) {
                    mine.remove(key);
                    continue;
                }
                JsonObject contact = mine.containsKey(key) ? mine.get(key) : new JsonObject();
                if (!contact.has("id")) contact.addProperty("id", st.nextId++);
                contact.addProperty("name", c.get("name").getAsString());
                contact.addProperty("local_name", c.get("name").getAsString());
                contact.addProperty("phone", c.get("phone").getAsString());
                contact.addProperty("local_phone", c.get("phone").getAsString());
                contact.addProperty("device_local_id", c.get("device_local_id").getAsString());
                String digits = c.get("phone").getAsString().replaceAll("\\D", "");
                for (JsonObject u : st.users.values()) {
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
            for (JsonObject c : st.contacts.getOrDefault(p.userId(), new LinkedHashMap<>()).values()) {
                contacts.add(c.deepCopy());
                if (c.has("user_id")) profiles.add(user(st, c.get("user_id").getAsInt()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", contacts.size());
            result.add("contacts", contacts);
            result.add("profiles", profiles);
            return result;
        });
    }

    static JsonObject user(State st, int id) throws ApiError {
        JsonObject user = st.users.get(id);
        if (user == null) throw new ApiError(113, "Invalid user id");
        return user.deepCopy();
    }

    /** The user with the viewer's friendship with him. */
    static JsonObject user(State st, int id, int viewer) throws ApiError {
        JsonObject user = user(st, id);
        int status = FriendsMethods.status(st, viewer, id);
        user.addProperty("friend_status", status);
        user.addProperty("is_friend", status == 3 ? 1 : 0);
        return user;
    }

    /** Whether the asked fields name the viewer's friendship with a user (the API gives it only then). */
    static boolean asksFriendship(Params p) {
        return java.util.Arrays.asList(p.get("fields", "").split(",")).stream().anyMatch(f -> f.equals("friend_status") || f.equals("is_friend"));
    }

    /** {@link #users(State, Iterable)}, each with the viewer's friendship with him when the asked fields name it. */
    static JsonArray users(State st, Iterable<Integer> ids, Params p) throws ApiError {
        JsonArray result = users(st, ids);
        if (!asksFriendship(p)) return result;
        JsonArray withFriendship = new JsonArray();
        for (JsonElement u : result) withFriendship.add(user(st, u.getAsJsonObject().get("id").getAsInt(), p.userId()));
        return withFriendship;
    }

    /** Profiles of the given users, for the "profiles" of extended answers. */
    static JsonArray users(State st, Iterable<Integer> ids) throws ApiError {
        List<Integer> seen = new ArrayList<>();
        JsonArray result = new JsonArray();
        for (int id : ids) {
            if (id > 0 && id < 2000000000 && !seen.contains(id)) {
                seen.add(id);
                result.add(user(st, id));
            }
        }
        return result;
    }

    private static JsonPrimitive membership(State st, Params p, boolean join) throws ApiError {
        int groupId = p.getInt("group_id");
        if (!st.groups.containsKey(groupId)) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id");
        if (join) st.groupMembers.get(groupId).add(p.userId());
        else st.groupMembers.get(groupId).remove(p.userId());
        return new JsonPrimitive(1);
    }
}
