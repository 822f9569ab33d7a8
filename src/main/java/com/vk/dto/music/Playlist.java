package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/**
 * A playlist or an album, as the server's playlist objects describe it.
 */
public class Playlist extends Serializer.StreamParcelableAdapter {

    public int id;
    public int ownerId;
    public String title;
    public String description;
    public String accessKey;
    public int tracksCount;
    /** 0 for a playlist, 1 for an album. */
    public int type;
    public String artist;
    /** Addresses of the covers of its first tracks. */
    public java.util.List<String> thumbs;
    /** Addresses of its own cover, smallest first. */
    public java.util.List<String> covers;

    public Playlist() {
    }

    public Playlist(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        description = s.readString();
        accessKey = s.readString();
        tracksCount = s.readInt();
        type = s.readInt();
        artist = s.readString();
        thumbs = s.readStringList();
        covers = s.readStringList();
    }

    public Playlist(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        description = o.optString("description");
        accessKey = o.optString("access_key", null);
        tracksCount = o.optInt("count");
        type = o.optInt("type");
        artist = o.optString("main_artist", null);
        thumbs = new java.util.ArrayList<>();
        org.json.JSONArray thumbsJson = o.optJSONArray("thumbs");
        for (int i = 0; thumbsJson != null && i < thumbsJson.length(); i++) {
            JSONObject thumb = thumbsJson.optJSONObject(i);
            if (thumb != null) thumbs.add(thumb.optString("photo_300"));
        }
        covers = new java.util.ArrayList<>();
        JSONObject photo = o.optJSONObject("photo");
        if (photo != null) {
            for (String size : new String[]{"photo_68", "photo_135", "photo_300", "photo_600"}) {
                if (photo.has(size)) covers.add(photo.optString(size));
            }
        }
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeString(accessKey);
        s.writeInt(tracksCount);
        s.writeInt(type);
        s.writeString(artist);
        s.writeStringList(thumbs);
        s.writeStringList(covers);
    }

    /** The playlist's id, as the screens that pick playlists compare them. */
    public long getPlaylistId() {
        return id;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist other = (Playlist) o;
        return id == other.id && ownerId == other.ownerId;
    }

    @Override
    public int hashCode() {
        return 31 * id + ownerId;
    }

    public static final Serializer.Creator<Playlist> CREATOR = new Serializer.Creator<Playlist>() {
        @Override
        public Playlist createFromSerializer(Serializer s) {
            return new Playlist(s);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
