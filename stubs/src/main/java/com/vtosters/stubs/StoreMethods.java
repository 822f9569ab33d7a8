package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * The store's subscriptions: the music subscription (id 1) with what the signed-in user has of it.
 * Nothing is ever bought here (billing is a stand-in that answers unpaid), so it is never purchased.
 */
final class StoreMethods {
    private StoreMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        // The special events running now, with the users their popups name; asked for again after an hour.
        s.on("store.getSpecialEvents", p -> {
            List<Integer> userIds = new ArrayList<>();
            for (JsonElement e : st.specialEvents) {
                JsonObject popup = e.getAsJsonObject().getAsJsonObject("popup");
                if (popup == null) continue;
                if (popup.has("texts")) {
                    for (JsonElement t : popup.getAsJsonArray("texts")) userIds.add(t.getAsJsonObject().get("owner_id").getAsInt());
                }
                if (popup.has("friends")) {
                    for (JsonElement id : popup.getAsJsonObject("friends").getAsJsonArray("owner_ids")) userIds.add(id.getAsInt());
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", st.specialEvents.deepCopy());
            result.add("profiles", AccountMethods.users(st, userIds));
            result.addProperty("refresh_delay", 3600);
            return result;
        });
        s.on("store.getSubscription", p -> {
            if (p.getInt("subscription_id", 0) != 1) throw new ApiError(100, "One of the parameters specified was missing or invalid: subscription_id");
            JsonObject sub = new JsonObject();
            sub.addProperty("id", 1);
            sub.addProperty("title", "Music subscription");
            sub.addProperty("merchant_product_id", "music_subscription");
            sub.addProperty("in_app_allowed", 1);
            sub.addProperty("purchased", 0);
            sub.addProperty("trial_days", 30);
            return sub;
        });
    }
}
