package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Podcasts: an episode's page (podcasts.getEpisode). Episodes are the audios with podcast_info;
 * a podcast is its owner's episodes.
 */
final class PodcastsMethods {
    private PodcastsMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("podcasts.getEpisode", p -> {
            int owner = p.getInt("owner_id");
            String mid = owner + "_" + p.getInt("episode_id");
            JsonObject audio = state.audios.get(mid);
            if (audio == null || !audio.has("podcast_info") || state.deletedAudios.contains(mid)) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: episode " + mid);
            }
            List<com.google.gson.JsonElement> others = new ArrayList<>();
            for (JsonObject other : state.audios.values()) {
                String otherMid = AudioMethods.mid(other);
                if (other.get("owner_id").getAsInt() == owner && other.has("podcast_info") && !otherMid.equals(mid)
                        && !state.deletedAudios.contains(otherMid)) {
                    others.add(episode(server, p, other));
                }
            }
            JsonObject result = new JsonObject();
            result.add("episode", episode(server, p, audio));
            result.add("other_episodes", AudioMethods.page(others, p));
            // A community's podcast can be followed by joining it.
            boolean member = owner < 0 && state.groupMembers.containsKey(-owner) && state.groupMembers.get(-owner).contains(p.userId());
            result.addProperty("can_subscribe", owner < 0 && !member);
            return result;
        });
        server.on("podcasts.getEpisodes", p -> episodes(server, p));
        server.on("podcasts.subscribe", p -> subscribe(state, p, true));
        server.on("podcasts.unsubscribe", p -> subscribe(state, p, false));
        // Joining or leaving a podcast's community follows or unfollows the podcast; leaving also
        // ends its notifications.
        server.on("execute.togglePodcastGroupMembership", p -> {
            int group = p.getInt("group_id");
            if (!state.groups.containsKey(group)) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id");
            boolean join = p.getInt("join", 0) == 1;
            if (join) state.groupMembers.get(group).add(p.userId());
            else {
                state.groupMembers.get(group).remove(p.userId());
                state.podcastSubscriptions.remove(p.userId() + ":" + (-group));
            }
            JsonObject result = new JsonObject();
            result.addProperty("is_subscribed", state.podcastSubscriptions.contains(p.userId() + ":" + (-group)));
            result.addProperty("notifications_available", join);
            return result;
        });
    }

    /** Turns a podcast's notifications on or off; only a member of its community may have them. */
    private static JsonPrimitive subscribe(State state, Params p, boolean on) throws ApiError {
        int owner = p.getInt("owner_id");
        if (owner < 0 && (!state.groupMembers.containsKey(-owner) || !state.groupMembers.get(-owner).contains(p.userId()))) {
            throw new ApiError(15, "Access denied: join the community first");
        }
        if (on) state.podcastSubscriptions.add(p.userId() + ":" + owner);
        else state.podcastSubscriptions.remove(p.userId() + ":" + owner);
        return new JsonPrimitive(1);
    }

    /**
     * podcasts.getEpisodes: a page of the owner's episodes, the newest first ("recent") or the most
     * listened ("popular"); extended, also the podcast's info and, for a podcast of more than three
     * episodes, its three most listened.
     */
    private static JsonObject episodes(StubServer server, Params p) throws ApiError {
        State state = server.state;
        int owner = p.getInt("owner_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject audio : state.audios.values()) {
            if (audio.get("owner_id").getAsInt() == owner && audio.has("podcast_info") && !state.deletedAudios.contains(AudioMethods.mid(audio))) {
                all.add(audio);
            }
        }
        List<JsonObject> popular = new ArrayList<>(all);
        popular.sort((a, b) -> Integer.compare(listens(b), listens(a)));
        List<JsonObject> recent = new ArrayList<>(all);
        recent.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        JsonObject result = new JsonObject();
        result.add("episodes", AudioMethods.page(list(server, p, "popular".equals(p.get("order", "recent")) ? popular : recent), p));
        if (p.getInt("extended", 0) == 1) {
            result.add("info", info(state, owner, p.userId()));
            if (all.size() > 3) {
                JsonObject top = new JsonObject();
                top.addProperty("count", all.size());
                JsonArray items = new JsonArray();
                for (JsonElement e : list(server, p, popular.subList(0, 3))) items.add(e);
                top.add("items", items);
                result.add("top_episodes", top);
            }
        }
        return result;
    }

    private static int listens(JsonObject audio) {
        return audio.has("listens") ? audio.get("listens").getAsInt() : 0;
    }

    private static List<JsonElement> list(StubServer server, Params p, List<JsonObject> audios) throws ApiError {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject audio : audios) out.add(episode(server, p, audio));
        return out;
    }

    /** The podcast of an owner: its name, whether the user may join its community and its notifications. */
    private static JsonObject info(State state, int owner, int user) throws ApiError {
        JsonObject profile = owner < 0 ? state.groups.get(-owner) : state.users.get(owner);
        if (profile == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: owner_id");
        JsonObject info = new JsonObject();
        info.addProperty("title", owner < 0 ? profile.get("name").getAsString()
                : profile.get("first_name").getAsString() + " " + profile.get("last_name").getAsString());
        boolean canJoin = owner < 0 && !state.groupMembers.get(-owner).contains(user);
        info.addProperty("can_join_group", canJoin);
        info.addProperty("is_subscribed", state.podcastSubscriptions.contains(user + ":" + owner));
        info.addProperty("notifications_available", !canJoin);
        return info;
    }

    /** The episode as the API gives it, with whether the user saved it. */
    private static JsonObject episode(StubServer server, Params p, JsonObject audio) throws ApiError {
        JsonObject json = AudioMethods.withUrl(server, audio);
        JsonObject info = json.getAsJsonObject("podcast_info");
        info.addProperty("is_favorite", server.state.favedEpisodes.contains(p.userId() + ":" + AudioMethods.mid(audio)));
        return json;
    }
}
