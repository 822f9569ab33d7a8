package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Podcasts: an episode's page (podcasts.getEpisode). Episodes are the audios with podcast_info;
 * a podcast is its owner's episodes.
 */
final class PodcastsMethods {
    private PodcastsMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("podcasts.getEpisode", p -> {
            int owner = p.getInt("owner_id");
            String mid = owner + "_" + p.getInt("episode_id");
            JsonObject audio = st.audios.get(mid);
            if (audio == null || !audio.has("podcast_info") || st.deletedAudios.contains(mid)) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: episode " + mid);
            }
            List<com.google.gson.JsonElement> others = new ArrayList<>();
            for (JsonObject other : st.audios.values()) {
                String otherMid = AudioMethods.mid(other);
                if (other.get("owner_id").getAsInt() == owner && other.has("podcast_info") && !otherMid.equals(mid)
                        && !st.deletedAudios.contains(otherMid)) {
                    others.add(episode(s, p, other));
                }
            }
            JsonObject result = new JsonObject();
            result.add("episode", episode(s, p, audio));
            result.add("other_episodes", AudioMethods.page(others, p));
            // A community's podcast can be followed by joining it.
            boolean member = owner < 0 && st.groupMembers.containsKey(-owner) && st.groupMembers.get(-owner).contains(p.userId());
            result.addProperty("can_subscribe", owner < 0 && !member);
            return result;
        });
    }

    /** The episode as the API gives it, with whether the user saved it. */
    private static JsonObject episode(StubServer s, Params p, JsonObject audio) throws ApiError {
        JsonObject json = AudioMethods.withUrl(s, audio);
        JsonObject info = json.getAsJsonObject("podcast_info");
        info.addProperty("is_favorite", s.state.favedEpisodes.contains(p.userId() + ":" + AudioMethods.mid(audio)));
        return json;
    }
}
