/*
 * Reads one catalogue entry from JSON in its constructor; all its fields are final.
 */
package com.vk.dto.gift;

import org.json.JSONObject;

/**
 * A gift as a catalogue offers it: the gift, its price in votes (0: free), whether it can't be
 * sent now, and for a limited gift how many are left (null: not limited).
 */
public class CatalogedGift {
    public final Gift gift;
    public final int price;
    public final boolean disabled;
    public final Integer remaining;

    public CatalogedGift(JSONObject json) {
        gift = new Gift(json.optJSONObject("gift"));
        price = json.optInt("price");
        disabled = json.optInt("disabled") == 1;
        // has() keeps a missing key apart from zero. gifts_left 0 gives remaining 0 and isLimited
        // true; no key gives null.
        remaining = json.has("gifts_left") ? json.optInt("gifts_left") : null;
    }

    public boolean isLimited() {
        return remaining != null;
    }
}
