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

    public Playlist() {
    }

    public Playlist(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        description = s.readString();
        accessKey = s.readString();
        tracksCount = s.readInt();
    }

    public Playlist(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        description = o.optString("description");
        accessKey = o.optString("access_key", null);
        tracksCount = o.optInt("count");
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeString(accessKey);
        s.writeInt(tracksCount);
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
