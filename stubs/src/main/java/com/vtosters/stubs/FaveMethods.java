package com.vtosters.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What users saved ("fave"): goods, by their shop's item, and links, kept as given. */
final class FaveMethods {
    private FaveMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("fave.get", p -> {
            String type = p.get("item_type", null);
            String source = p.get("source", null);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject fave : state.faves) {
                if (fave.get("user_id").getAsInt() != p.userId()) continue;
                String kind = fave.get("type").getAsString();
                if (type != null && !type.equals(kind)) continue;
                // Items carry only the type and the product or link, without the added_date, seen
                // and tags that VK fave items have.
                JsonObject item = new JsonObject();
                item.addProperty("type", kind);
                if (kind.equals("product")) {
                    JsonObject good = state.goods.get(fave.get("item").getAsString());
                    if (good == null) continue;
                    item.add("product", good.deepCopy());
                } else {
                    JsonObject link = fave.getAsJsonObject("link");
                    if (source != null && !source.equals(link.has("source") ? link.get("source").getAsString() : null)) continue;
                    item.add("link", link.deepCopy());
                }
                list.add(item);
            }
            return AudioMethods.page(list, p);
        });
        server.on("fave.addLink", p -> faveLink(state, p, true));
        server.on("fave.removeLink", p -> faveLink(state, p, false));
        server.on("fave.addArticle", p -> faveLink(state, p, true));
        server.on("fave.removeArticle", p -> faveLink(state, p, false));
        server.on("fave.addPodcastEpisode", p -> faveEpisode(state, p, true));
        server.on("fave.removePodcastEpisode", p -> faveEpisode(state, p, false));
        server.on("fave.addNarrative", p -> faveNarrative(state, p, true));
        server.on("fave.removeNarrative", p -> faveNarrative(state, p, false));
    }

    /**
     * Saves a link (an article is saved as the link to its page) to the user's faves, or removes it;
     * saving one already saved, or removing one not saved, is error 100.
     */
    private static JsonElement faveLink(State state, Params p, boolean fave) throws ApiError {
        String url = p.get(p.get("link", null) != null ? "link" : "url");
        int user = p.userId();
        JsonObject saved = null;
        for (JsonObject f : state.faves) {
            if (f.get("user_id").getAsInt() == user && f.get("type").getAsString().equals("link")
                    && url.equals(f.getAsJsonObject("link").get("url").getAsString())) saved = f;
        }
        if (fave == (saved != null)) throw new ApiError(100, "One of the parameters specified was missing or invalid: link " + (fave ? "already saved" : "not saved"));
        if (fave) {
            JsonObject link = new JsonObject();
            link.addProperty("url", url);
            String title = p.get("title", null);
            if (title != null) link.addProperty("title", title);
            JsonObject item = new JsonObject();
            item.addProperty("user_id", user);
            item.addProperty("type", "link");
            item.add("link", link);
            state.faves.add(item);
        } else {
            state.faves.remove(saved);
        }
        return new com.google.gson.JsonPrimitive(1);
    }

    /** Saves or removes a podcast episode; an audio that is no episode is error 100. */
    private static JsonElement faveEpisode(State state, Params p, boolean fave) throws ApiError {
        String mid = p.getInt("owner_id") + "_" + p.getInt("id");
        JsonObject audio = state.audios.get(mid);
        if (audio == null || !audio.has("podcast_info")) throw new ApiError(100, "One of the parameters specified was missing or invalid: episode " + mid);
        String key = p.userId() + ":" + mid;
        if (fave) state.favedEpisodes.add(key);
        else state.favedEpisodes.remove(key);
        return new com.google.gson.JsonPrimitive(1);
    }

    /** Saves or removes a narrative the user can see; a missing or deleted one is error 100. */
    private static JsonElement faveNarrative(State state, Params p, boolean fave) throws ApiError {
        String key = p.getInt("owner_id") + "_" + p.getInt("id");
        JsonObject narrative = state.narratives.get(key);
        if (narrative == null || narrative.has("is_deleted")) throw new ApiError(100, "One of the parameters specified was missing or invalid: narrative " + key);
        if (fave) state.favedNarratives.add(p.userId() + ":" + key);
        else state.favedNarratives.remove(p.userId() + ":" + key);
        return new com.google.gson.JsonPrimitive(1);
    }
}
