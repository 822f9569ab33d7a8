package com.vtosters.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What users saved ("fave"): goods, by their shop's item, and links, kept as given. */
final class FaveMethods {
    private FaveMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("fave.get", p -> {
            String type = p.get("item_type", null);
            String source = p.get("source", null);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject fave : st.faves) {
                if (fave.get("user_id").getAsInt() != p.userId()) continue;
                String kind = fave.get("type").getAsString();
                if (type != null && !type.equals(kind)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("type", kind);
                if (kind.equals("product")) {
                    JsonObject good = st.goods.get(fave.get("item").getAsString());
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
        s.on("fave.addPodcastEpisode", p -> faveEpisode(st, p, true));
        s.on("fave.removePodcastEpisode", p -> faveEpisode(st, p, false));
    }

    /** Saves or removes a podcast episode; an audio that is no episode is error 100. */
    private static JsonElement faveEpisode(State st, Params p, boolean fave) throws ApiError {
        String mid = p.getInt("owner_id") + "_" + p.getInt("id");
        JsonObject audio = st.audios.get(mid);
        if (audio == null || !audio.has("podcast_info")) throw new ApiError(100, "One of the parameters specified was missing or invalid: episode " + mid);
        String key = p.userId() + ":" + mid;
        if (fave) st.favedEpisodes.add(key);
        else st.favedEpisodes.remove(key);
        return new com.google.gson.JsonPrimitive(1);
    }
}
