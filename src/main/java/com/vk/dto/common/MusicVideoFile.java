/*
 * Adds music-catalog data to the video record: subtitle, release date, explicit flag, genres, and
 * main and featured artists. These are read from the same JSON object after VideoFile's
 * constructor has filled the video fields.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Artist;
import com.vk.dto.music.Genre;

import org.json.JSONObject;

import java.util.List;

/** A music video: a video that the music catalog shows as a clip of its artists. */
public class MusicVideoFile extends VideoFile {

    public String subtitle;
    public long releaseDate;
    public boolean explicit;
    public List<Genre> genres;
    public List<Artist> artists;
    public List<Artist> featArtists;

    public MusicVideoFile() {
    }

    public MusicVideoFile(JSONObject json) {
        super(json);
        // A missing subtitle gives an empty string; releaseDate and explicit default to 0 and
        // false.
        subtitle = json.optString("subtitle");
        releaseDate = json.optLong("release_date");
        explicit = json.optBoolean("is_explicit");
        genres = com.vk.dto.common.data.JsonParser.parseList(json, "genres", Genre.PARSER);
        artists = com.vk.dto.common.data.JsonParser.parseList(json, "main_artists", Artist.PARSER);
        featArtists = com.vk.dto.common.data.JsonParser.parseList(json, "featured_artists", Artist.PARSER);
    }
}
