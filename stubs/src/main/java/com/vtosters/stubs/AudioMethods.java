/*
 * Answers the API's music methods from the server's shared state. The real service's track
 * addresses lead to its own media servers; here, any audio stored without a url is handed out with
 * one on this server (withUrl), so playback requests come back here.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Music: each user's audio list (adding a copy, deleting and restoring), playlists and their
 * tracks, and the track broadcast to a status. Audios are named "ownerId_audioId".
 */
final class AudioMethods {
    private AudioMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("audio.get", p -> {
            int owner = p.getInt("owner_id", p.userId());
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject audio : state.audios.values()) {
                if (audio.get("owner_id").getAsInt() == owner && !state.deletedAudios.contains(mid(audio))) list.add(withUrl(server, audio));
            }
            return page(list, p);
        });
        server.on("audio.add", p -> {
            JsonObject audio = audio(state, p.getInt("owner_id") + "_" + p.getInt("audio_id")).deepCopy();
            audio.addProperty("id", state.nextId++);
            audio.addProperty("owner_id", p.getInt("group_id", 0) != 0 ? -p.getInt("group_id") : p.userId());
            state.audios.put(mid(audio), audio);
            return new JsonPrimitive(audio.get("id").getAsInt());
        });
        server.on("audio.delete", p -> {
            String mid = own(state, p, p.getInt("owner_id") + "_" + p.getInt("audio_id"));
            state.deletedAudios.add(mid);
            return new JsonPrimitive(1);
        });
        server.on("audio.restore", p -> {
            String mid = own(state, p, p.getInt("owner_id") + "_" + p.getInt("audio_id"));
            if (!state.deletedAudios.remove(mid)) throw new ApiError(15, "Access denied: audio is not deleted");
            return withUrl(server, state.audios.get(mid));
        });
        server.on("audio.getPlaylists", p -> {
            int owner = p.getInt("owner_id", p.userId());
            // filter: "owned" (made by the owner), "followed" (others' the owner added, latest
            // first), "played" (none: no plays are recorded here) or "all"; none given is "all".
            String filter = p.get("filter", "all");
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject playlist : state.playlists.values()) {
                if (playlist.get("owner_id").getAsInt() != owner) continue;
                boolean followed = playlist.has("original");
                if (filter.equals("owned") && followed || filter.equals("followed") && !followed || filter.equals("played")) continue;
                if (filter.equals("followed")) list.add(0, playlistJson(playlist)); else list.add(playlistJson(playlist));
            }
            if (!p.getBool("extended")) return page(list, p);
            // Extended: paged by start_from (an offset), with next_from while more remain, and the owner.
            int from = p.getInt("start_from", 0);
            int count = p.getInt("count", 50);
            JsonObject result = new JsonObject();
            JsonArray items = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + count); i++) items.add(list.get(i));
            result.addProperty("count", list.size());
            result.add("items", items);
            if (from + count < list.size()) result.addProperty("next_from", String.valueOf(from + count));
            JsonArray users = AccountMethods.users(state, java.util.Collections.singletonList(owner));
            if (users.size() > 0) {
                JsonObject user = users.get(0).getAsJsonObject();
                JsonObject ownerJson = new JsonObject();
                ownerJson.addProperty("id", owner);
                ownerJson.addProperty("name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
                result.add("owner", ownerJson);
            }
            return result;
        });
        server.on("execute.getPlaylist", p -> {
            // A playlist (anyone's) with a page of its tracks, as its screen loads it.
            JsonObject playlist = state.playlists.get(p.getInt("owner_id") + "_" + p.getInt("id"));
            if (playlist == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: playlist " + p.getInt("owner_id") + "_" + p.getInt("id"));
            List<JsonElement> audios = new ArrayList<>();
            for (JsonElement mid : playlist.getAsJsonArray("audios")) {
                if (state.audios.containsKey(mid.getAsString())) audios.add(withUrl(server, state.audios.get(mid.getAsString())));
            }
            JsonObject result = new JsonObject();
            if (p.getInt("need_playlist", 1) == 1) result.add("playlist", playlistJson(playlist));
            result.add("audios", page(audios, p).getAsJsonArray("items"));
            return result;
        });
        server.on("audio.createPlaylist", p -> {
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", state.nextId++);
            playlist.addProperty("owner_id", p.getInt("owner_id", p.userId()));
            playlist.addProperty("title", p.get("title", ""));
            playlist.addProperty("description", p.get("description", ""));
            playlist.add("audios", new JsonArray());
            state.playlists.put(playlist.get("owner_id").getAsInt() + "_" + playlist.get("id").getAsInt(), playlist);
            return playlistJson(playlist);
        });
        server.on("audio.editPlaylist", p -> {
            JsonObject playlist = playlist(state, p);
            playlist.addProperty("title", p.get("title", playlist.get("title").getAsString()));
            playlist.addProperty("description", p.get("description", playlist.get("description").getAsString()));
            return new JsonPrimitive(1);
        });
        server.on("audio.followPlaylist", p -> {
            // The user's copy of someone's playlist: the same tracks, its original named.
            JsonObject original = state.playlists.get(p.getInt("owner_id") + "_" + p.getInt("playlist_id"));
            if (original == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: playlist_id");
            JsonObject copy = original.deepCopy();
            copy.addProperty("id", state.nextId++);
            copy.addProperty("owner_id", p.userId());
            JsonObject link = new JsonObject();
            link.addProperty("owner_id", original.get("owner_id").getAsInt());
            link.addProperty("playlist_id", original.get("id").getAsInt());
            copy.add("original", link);
            state.playlists.put(p.userId() + "_" + copy.get("id").getAsInt(), copy);
            JsonObject result = new JsonObject();
            result.addProperty("owner_id", p.userId());
            result.addProperty("playlist_id", copy.get("id").getAsInt());
            return result;
        });
        server.on("audio.deletePlaylist", p -> {
            playlist(state, p);
            state.playlists.remove(p.getInt("owner_id") + "_" + p.getInt("playlist_id"));
            return new JsonPrimitive(1);
        });
        server.on("audio.addToPlaylist", p -> {
            JsonObject playlist = playlist(state, p);
            JsonArray result = new JsonArray();
            for (String mid : p.get("audio_ids").split(",")) {
                audio(state, mid);
                playlist.getAsJsonArray("audios").add(mid);
                JsonObject added = new JsonObject();
                added.addProperty("audio_id", Integer.parseInt(mid.substring(mid.indexOf('_') + 1)));
                result.add(added);
            }
            return result;
        });
        server.on("audio.removeFromPlaylist", p -> {
            JsonObject playlist = playlist(state, p);
            for (String mid : p.get("audio_ids").split(",")) playlist.getAsJsonArray("audios").remove(new JsonPrimitive(mid));
            return new JsonPrimitive(1);
        });
        server.on("audio.search", p -> {
            String q = p.get("q", "").toLowerCase(java.util.Locale.ROOT);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject audio : state.audios.values()) {
                String text = (audio.get("artist").getAsString() + " " + audio.get("title").getAsString()).toLowerCase(java.util.Locale.ROOT);
                if (!q.isEmpty() && text.contains(q) && !state.deletedAudios.contains(mid(audio))) list.add(withUrl(server, audio));
            }
            return page(list, p);
        });
        server.on("audio.searchPlaylists", p -> {
            // Anyone's playlists whose title holds the query.
            String q = p.get("q", "").toLowerCase(java.util.Locale.ROOT);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject playlist : state.playlists.values()) {
                if (!q.isEmpty() && playlist.get("title").getAsString().toLowerCase(java.util.Locale.ROOT).contains(q)) list.add(playlistJson(playlist));
            }
            return page(list, p);
        });
        server.on("audio.getAudiosByArtist", p -> {
            // An artist's id is the name in lower case with "_" for spaces (as catalog.getAudioArtist's).
            String id = p.get("artist_id");
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject audio : state.audios.values()) {
                String artistId = audio.get("artist").getAsString().toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
                if (artistId.equals(id) && !state.deletedAudios.contains(mid(audio))) list.add(withUrl(server, audio));
            }
            return page(list, p);
        });
        server.on("audio.getCatalogBlockById", p -> {
            // A block of artist tiles: "artists" holds every artist of the catalog's tracks,
            // "artists:QUERY" those whose name holds QUERY; paged by start_from (an offset). The
            // block "playlists" is a section of playlists (playlistsBlock).
            String id = p.get("block_id", "");
            if (id.equals("playlists")) return playlistsBlock(state, p);
            if (!id.equals("artists") && !id.startsWith("artists:")) throw new ApiError(100, "One of the parameters specified was missing or invalid: block_id");
            String q = id.startsWith("artists:") ? id.substring("artists:".length()).toLowerCase(java.util.Locale.ROOT) : "";
            java.util.TreeSet<String> names = new java.util.TreeSet<>();
            for (JsonObject audio : state.audios.values()) {
                String name = audio.get("artist").getAsString();
                if (name.toLowerCase(java.util.Locale.ROOT).contains(q)) names.add(name);
            }
            List<String> all = new ArrayList<>(names);
            int from = Integer.parseInt(p.get("start_from", "0"));
            int count = p.getInt("count", 30);
            JsonArray images = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + count); i++) {
                String name = all.get(i);
                String artistId = name.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
                JsonObject image = new JsonObject();
                image.addProperty("title", name);
                image.addProperty("subtitle", "");
                image.addProperty("url", "https://vk.com/artist/" + artistId);
                JsonObject meta = new JsonObject();
                meta.addProperty("image_type", "circle");
                image.add("meta", meta);
                images.add(image);
            }
            JsonObject block = new JsonObject();
            block.addProperty("id", id);
            block.addProperty("type", "custom_image_small");
            block.addProperty("title", "Artists");
            block.addProperty("count", all.size());
            if (from + count < all.size()) block.addProperty("next_from", String.valueOf(from + count));
            block.add("images", images);
            JsonObject result = new JsonObject();
            result.add("block", block);
            return result;
        });
        server.on("audio.getRestrictionPopup", p -> {
            JsonObject audio = audio(state, p.getInt("owner_id") + "_" + p.getInt("audio_id"));
            int code = audio.has("content_restricted") ? audio.get("content_restricted").getAsInt() : 0;
            if (code == 0) throw new ApiError(100, "One of the parameters specified was missing or invalid: audio is not restricted");
            JsonObject popup = new JsonObject();
            popup.addProperty("title", "\"" + audio.get("title").getAsString() + "\" is not available");
            popup.addProperty("text", code == 1 ? "The rights holder has restricted this track" : "This track is not available in your region");
            return popup;
        });
        // audios: "ownerId_audioId" ids, comma-separated; each audio with its address to play.
        server.on("audio.getById", p -> {
            JsonArray list = new JsonArray();
            for (String mid : p.get("audios", "").split(",")) {
                if (!mid.isEmpty()) list.add(withUrl(server, audio(state, mid)));
            }
            return list;
        });
        server.on("audio.getLyrics", p -> {
            int id = p.getInt("lyrics_id");
            for (JsonObject audio : state.audios.values()) {
                if (audio.has("lyrics_id") && audio.get("lyrics_id").getAsInt() == id && audio.has("lyrics")) {
                    JsonObject lyrics = new JsonObject();
                    lyrics.addProperty("lyrics_id", id);
                    lyrics.addProperty("text", audio.get("lyrics").getAsString());
                    return lyrics;
                }
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: lyrics " + id);
        });
        server.on("audio.sendReaction", p -> {
            audio(state, p.get("audio_id", ""));
            JsonObject audio = state.audios.get(p.get("audio_id", ""));
            String key = "reactions_" + p.get("reaction", "like");
            audio.addProperty(key, (audio.has(key) ? audio.get(key).getAsInt() : 0) + 1);
            return new JsonPrimitive(1);
        });
        server.on("audio.followArtist", p -> {
            state.followedArtists.add(CatalogMethods.artist(state, p.get("artist_id")).get("id").getAsString());
            return new JsonPrimitive(1);
        });
        server.on("audio.unfollowArtist", p -> {
            state.followedArtists.remove(CatalogMethods.artist(state, p.get("artist_id")).get("id").getAsString());
            return new JsonPrimitive(1);
        });
        server.on("audio.setBroadcast", p -> {
            String mid = p.get("audio", "");
            if (!mid.isEmpty()) audio(state, mid);
            List<Integer> targets = p.getInts("target_ids");
            if (targets.isEmpty()) targets.add(p.userId());
            JsonArray result = new JsonArray();
            for (int target : targets) {
                if (target != p.userId() && !state.groups.containsKey(-target)) continue;
                if (mid.isEmpty()) state.broadcasts.remove(target);
                else state.broadcasts.put(target, mid);
                result.add(target);
            }
            return result;
        });
    }

    /** The audio as the API gives it: with the address of its sound on this server. */
    static JsonObject withUrl(StubServer server, JsonObject audio) {
        JsonObject json = audio.deepCopy();
        if (!json.has("url")) json.addProperty("url", "http://" + server.address() + "/audio/" + mid(audio) + ".wav");
        if (!json.has("main_artists")) {
            // The artist by the id the catalog's artist pages take (CatalogMethods.artist).
            com.google.gson.JsonObject artist = new com.google.gson.JsonObject();
            String name = audio.get("artist").getAsString();
            artist.addProperty("id", name.toLowerCase(java.util.Locale.ROOT).replace(' ', '_'));
            artist.addProperty("name", name);
            JsonArray artists = new JsonArray();
            artists.add(artist);
            json.add("main_artists", artists);
        }
        return json;
    }

    /**
     * GET /audio/OWNER_ID.wav: the sound of the audio, or 404. The stand-in has no music: it is a
     * quiet tone as long as the audio (at most 30 s).
     */
    static void serveSound(StubServer server, HttpExchange ex) throws IOException {
        String mid = ex.getRequestURI().getPath().substring("/audio/".length()).replace(".wav", "");
        JsonObject audio;
        synchronized (server.state) {
            audio = server.state.audios.get(mid);
        }
        if (audio == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int seconds = audio.has("duration") ? Math.max(1, Math.min(30, audio.get("duration").getAsInt())) : 30;
        StubServer.send(ex, "audio/wav", wav(seconds, 20.0, 2000));
    }

    /** A mono 16-bit 8 kHz WAV file of a sine tone (its period in samples, times 2 pi) lasting the seconds given. */
    static byte[] wav(int seconds, double period, int amplitude) {
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) wav.putShort((short) (Math.sin(i / period) * amplitude));
        return wav.array();
    }

    static String mid(JsonObject audio) {
        return audio.get("owner_id").getAsInt() + "_" + audio.get("id").getAsInt();
    }

    private static JsonObject audio(State state, String mid) throws ApiError {
        JsonObject audio = state.audios.get(mid);
        if (audio == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: audio " + mid);
        return audio;
    }

    /** An audio of the signed-in user's own list; anyone else's is error 15. */
    private static String own(State state, Params p, String mid) throws ApiError {
        if (audio(state, mid).get("owner_id").getAsInt() != p.userId()) throw new ApiError(15, "Access denied");
        return mid;
    }

    private static JsonObject playlist(State state, Params p) throws ApiError {
        JsonObject playlist = state.playlists.get(p.getInt("owner_id") + "_" + p.getInt("playlist_id"));
        if (playlist == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: playlist_id");
        if (playlist.get("owner_id").getAsInt() != p.userId()) throw new ApiError(15, "Access denied");
        return playlist;
    }

    /**
     * The catalog block "playlists" (a section of playlists): every playlist made by its owner
     * (not the copies of those followed), paged by start_from (an offset), with next_from while
     * more remain.
     */
    private static JsonObject playlistsBlock(State state, Params p) throws ApiError {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject playlist : state.playlists.values()) {
            if (!playlist.has("original")) all.add(playlist);
        }
        int from = Integer.parseInt(p.get("start_from", "0"));
        int count = p.getInt("count", 30);
        JsonArray playlists = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + count); i++) playlists.add(playlistJson(all.get(i)));
        JsonObject block = new JsonObject();
        block.addProperty("id", "playlists");
        block.addProperty("type", "playlists");
        block.addProperty("title", "Playlists");
        block.addProperty("count", all.size());
        if (from + count < all.size()) block.addProperty("next_from", String.valueOf(from + count));
        block.add("playlists", playlists);
        JsonObject result = new JsonObject();
        result.add("block", block);
        return result;
    }

    private static JsonObject playlistJson(JsonObject playlist) {
        JsonObject json = playlist.deepCopy();
        json.addProperty("count", json.remove("audios").getAsJsonArray().size());
        return json;
    }

    static JsonObject page(List<JsonElement> list, Params p) throws ApiError {
        int offset = p.getInt("offset", 0);
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + p.getInt("count", 50)); i++) items.add(list.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("count", list.size());
        result.add("items", items);
        return result;
    }
}
