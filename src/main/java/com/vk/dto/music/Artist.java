package com.vk.dto.music;

import org.json.JSONObject;

/** A music artist as the server's artist objects describe it. */
public class Artist {
    public final String id;
    public final String name;

    public Artist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Artist(JSONObject o) {
        this(o.optString("id"), o.optString("name"));
    }
}
