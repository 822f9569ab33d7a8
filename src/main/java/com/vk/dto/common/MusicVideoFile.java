package com.vk.dto.common;

import org.json.JSONObject;

/** A music video: a video that the music catalog shows as a clip of its artists. */
public class MusicVideoFile extends VideoFile {

    public MusicVideoFile() {
    }

    public MusicVideoFile(JSONObject json) {
        super(json);
    }
}
