package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The music catalog's pages. An artist's id is their name in lower case with "_" for spaces (as the
 * audios of the seed name them); an artist's page is the artist, then the artist's tracks.
 */
final class CatalogMethods {
    private CatalogMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("catalog.getAudioArtist", p -> {
            JsonObject artist = artist(state, p.get("artist_id"));
            String name = artist.get("name").getAsString();
            JsonObject head = new JsonObject();
            head.addProperty("id", "artist");
            head.addProperty("data_type", "artist");
            head.add("layout", layout("artist_slider"));
            artist.addProperty("is_followed", state.followedArtists.contains(artist.get("id").getAsString()));
            head.add("artist", artist);
            JsonObject tracks = new JsonObject();
            tracks.addProperty("id", "tracks");
            tracks.addProperty("data_type", "music_audios");
            tracks.add("layout", layout("list"));
            tracks.addProperty("title", "Tracks");
            JsonArray audios = new JsonArray();
            for (JsonObject audio : state.audios.values()) {
                if (name.equals(audio.get("artist").getAsString()) && !state.deletedAudios.contains(AudioMethods.mid(audio))) {
                    audios.add(AudioMethods.withUrl(server, audio));
                }
            }
            tracks.add("audios", audios);
            JsonArray blocks = new JsonArray();
            blocks.add(head);
            blocks.add(tracks);
            JsonObject catalog = new JsonObject();
            catalog.addProperty("title", name);
            catalog.add("blocks", blocks);
            JsonObject result = new JsonObject();
            result.add("catalog", catalog);
            return result;
        });
        // The story editor's music: one block of the tracks there are, from start_from on.
        server.on("catalog.getAudioStory", p -> {
            int from = p.getInt("start_from", 0);
            JsonArray audios = new JsonArray();
            int i = 0;
            for (JsonObject audio : state.audios.values()) {
                if (!state.deletedAudios.contains(AudioMethods.mid(audio)) && i++ >= from) {
                    audios.add(AudioMethods.withUrl(server, audio));
                }
            }
            JsonObject tracks = new JsonObject();
            tracks.addProperty("id", "story_tracks");
            tracks.addProperty("data_type", "music_audios");
            tracks.add("layout", layout("list"));
            tracks.addProperty("title", "Popular");
            tracks.add("audios", audios);
            JsonArray blocks = new JsonArray();
            blocks.add(tracks);
            JsonObject catalog = new JsonObject();
            catalog.addProperty("title", "Music");
            catalog.add("blocks", blocks);
            JsonObject result = new JsonObject();
            result.add("catalog", catalog);
            return result;
        });
    }

    /** The artist named by [id] among the seed's audios, or error 100. */
    static JsonObject artist(State state, String id) throws ApiError {
        for (JsonObject audio : state.audios.values()) {
            String name = audio.get("artist").getAsString();
            if (name.toLowerCase(Locale.ROOT).replace(' ', '_').equals(id)) {
                JsonObject artist = new JsonObject();
                artist.addProperty("id", id);
                artist.addProperty("name", name);
                return artist;
            }
        }
        throw new ApiError(100, "One of the parameters specified was missing or invalid: artist " + id);
    }

    private static JsonObject layout(String name) {
        JsonObject layout = new JsonObject();
        layout.addProperty("name", name);
        return layout;
    }
}
