package com.vk.dto.music;

import org.json.JSONObject;

/** A restriction the server attaches to music content: its title and text, and an optional button. */
public class MusicDynamicRestriction {
    public final String title;
    public final String text;
    public final String buttonTitle;
    public final String buttonUrl;

    public MusicDynamicRestriction(JSONObject o) {
        title = o.optString("title");
        text = o.optString("text");
        JSONObject button = o.optJSONObject("button");
        buttonTitle = button == null ? null : button.optString("title");
        buttonUrl = button == null ? null : button.optString("url");
    }
}
