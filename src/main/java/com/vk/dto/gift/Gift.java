/*
 * Reads three picture urls from JSON and chooses among them by the width asked for.
 */
package com.vk.dto.gift;

import org.json.JSONObject;

/** A gift of the catalogue: its id, name and pictures (256, 96 and 48 px wide). */
public class Gift {
    public int id;
    public String title;
    public String imageUrl;
    private String thumb96;
    private String thumb48;

    public Gift(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title", null);
        imageUrl = json.optString("thumb_256", null);
        thumb96 = json.optString("thumb_96", null);
        thumb48 = json.optString("thumb_48", null);
    }

    /** The smallest picture at least as wide as size, else the largest there is. */
    public String getImageUrl(int size) {
        // Example: size 60 skips the 48 px picture and gets thumb_96. Size 200 gets thumb_256,
        // falling back to 96 and then 48 when it is absent.
        if (size <= 48 && thumb48 != null) return thumb48;
        if (size <= 96 && thumb96 != null) return thumb96;
        return imageUrl != null ? imageUrl : thumb96 != null ? thumb96 : thumb48;
    }
}
