/*
 * Holds an owner's id and name, built from a JSON object or read back from a Serializer stream.
 * serializeTo writes the id and then the name, and CREATOR reads them back in that same order, so
 * the two must change together.
 */
package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** The owner of a list of playlists (a user, or a community with a negative id) and their name. */
public class PlaylistOwner extends Serializer.StreamParcelableAdapter {
    public final int id;
    @Nullable
    public final String name;

    public PlaylistOwner(int id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistOwner(JSONObject o) {
        // A missing id gives 0 from optInt, and the null fallback keeps a missing name null
        // instead of turning it into an empty string.
        this(o.optInt("id"), o.optString("name", null));
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeString(name);
    }

    public static final Serializer.Creator<PlaylistOwner> CREATOR = new Serializer.Creator<PlaylistOwner>() {
        @Override
        public PlaylistOwner createFromSerializer(Serializer s) {
            return new PlaylistOwner(s.readInt(), s.readString());
        }

        @Override
        public PlaylistOwner[] newArray(int size) {
            return new PlaylistOwner[size];
        }
    };
}
