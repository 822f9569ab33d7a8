package com.vtosters.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Narratives: owners' collections of stories; an owner deletes his own. */
final class NarrativesMethods {
    private NarrativesMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("narratives.delete", p -> {
            int owner = p.getInt("owner_id");
            String key = owner + "_" + p.getInt("narrative_id");
            JsonObject narrative = st.narratives.get(key);
            if (narrative == null || narrative.has("is_deleted")) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: narrative " + key);
            }
            if (owner != p.userId()) throw new ApiError(15, "Access denied: the narrative is not yours");
            narrative.addProperty("is_deleted", true);
            return new JsonPrimitive(1);
        });
    }
}
