package com.vtosters.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Narratives: owners' collections of stories; an owner deletes his own. */
final class NarrativesMethods {
    private NarrativesMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("narratives.delete", p -> {
            int owner = p.getInt("owner_id");
            String key = owner + "_" + p.getInt("narrative_id");
            JsonObject narrative = state.narratives.get(key);
            if (narrative == null || narrative.has("is_deleted")) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: narrative " + key);
            }
            if (owner != p.userId()) throw new ApiError(15, "Access denied: the narrative is not yours");
            narrative.addProperty("is_deleted", true);
            return new JsonPrimitive(1);
        });
    }

    /**
     * A post's narrative attachment ({owner_id, id}) as the viewer sees it now: its title, cover and
     * stories from the state, whether it is deleted, and that only its owner may delete it.
     */
    static JsonObject forViewer(State state, JsonObject ref, int viewer) {
        String key = ref.get("owner_id").getAsInt() + "_" + ref.get("id").getAsInt();
        JsonObject narrative = state.narratives.get(key);
        if (narrative == null) throw new IllegalStateException("no narrative " + key + " in the seed");
        JsonObject json = narrative.deepCopy();
        boolean deleted = narrative.has("is_deleted");
        json.addProperty("is_deleted", deleted);
        json.addProperty("can_see", !deleted);
        json.addProperty("can_delete", !deleted && narrative.get("owner_id").getAsInt() == viewer);
        json.addProperty("is_favorite", state.favedNarratives.contains(viewer + ":" + key));
        return json;
    }

    /** The narratives among a post's attachments, made whole for the viewer. */
    static void expand(State state, JsonObject post, int viewer) {
        if (!post.has("attachments")) return;
        for (JsonElement a : post.getAsJsonArray("attachments")) {
            JsonObject attachment = a.getAsJsonObject();
            if ("narrative".equals(attachment.get("type").getAsString())) {
                attachment.add("narrative", forViewer(state, attachment.getAsJsonObject("narrative"), viewer));
            }
        }
    }
}
