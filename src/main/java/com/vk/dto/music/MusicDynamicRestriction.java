/*
 * Parses a restriction object from JSON once, at construction. The fields are final, and nothing
 * here writes it to a stream. Of the server's icons, only the url of the widest one is kept.
 */
package com.vk.dto.music;

import org.json.JSONArray;
import org.json.JSONObject;

/** A restriction the server attaches to music content: its title and text, an image and an optional button. */
public class MusicDynamicRestriction {
    public final String title;
    public final String text;
    public final String buttonText;
    public final String buttonLink;
    /** The url of the widest of the server's images, or null. */
    public final String image;

    public MusicDynamicRestriction(JSONObject o) {
        title = o.optString("title");
        text = o.optString("text");
        JSONObject button = o.optJSONObject("button");
        // Without a button object, both button fields are null; when a button exists, its missing
        // keys become empty strings instead.
        buttonText = button == null ? null : button.optString("title");
        buttonLink = button == null ? null : button.optString("url");
        String url = null;
        // Starting at -1 lets an icon whose width is missing, and so reads as 0, still win when it
        // is the only one. Example: widths 100, 300 and 200 keep the url of the 300 one, and on a
        // tie the first icon is kept.
        int width = -1;
        JSONArray icons = o.optJSONArray("icon");
        for (int i = 0; icons != null && i < icons.length(); i++) {
            JSONObject icon = icons.optJSONObject(i);
            if (icon != null && icon.optInt("width") > width) {
                width = icon.optInt("width");
                url = icon.optString("url");
            }
        }
        image = url;
    }
}
