package com.vtosters.stubs;

import com.google.gson.JsonObject;

/**
 * The store's subscriptions: the music subscription (id 1) with what the signed-in user has of it.
 * Nothing is ever bought here (billing is a stand-in that answers unpaid), so it is never purchased.
 */
final class StoreMethods {
    private StoreMethods() {
    }

    static void register(StubServer s) {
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
