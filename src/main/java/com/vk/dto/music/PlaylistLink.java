/*
 * An immutable reference to a playlist, made of its id, owner and access key. It is built from
 * plain values, from a JSON object or from a Serializer stream. CREATOR reads the three values in
 * the order serializeTo writes them: id, owner, key.
 */
package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** A link to a playlist (its id, owner and access key), as a playlist's "followed" and "original" name one. */
public class PlaylistLink extends Serializer.StreamParcelableAdapter {
    private final int id;
    private final int ownerId;
    @Nullable
    private final String accessKey;

    public PlaylistLink(int id, int ownerId, @Nullable String accessKey) {
        this.id = id;
        this.ownerId = ownerId;
        this.accessKey = accessKey;
    }

    public PlaylistLink(JSONObject o) {
        // playlist_id wins when present; otherwise "id" is used, and 0 when neither key exists.
        // The access key is null when absent.
        this(o.optInt("playlist_id", o.optInt("id")), o.optInt("owner_id"), o.optString("access_key", null));
    }

    public int getId() {
        return id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    @Nullable
    public String getAccessKey() {
        return accessKey;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(accessKey);
    }

    public static final Serializer.Creator<PlaylistLink> CREATOR = new Serializer.Creator<PlaylistLink>() {
        @Override
        public PlaylistLink createFromSerializer(Serializer s) {
            // Arguments evaluate left to right, so the reads follow the write order of id, owner
            // and key.
            return new PlaylistLink(s.readInt(), s.readInt(), s.readString());
        }

        @Override
        public PlaylistLink[] newArray(int size) {
            return new PlaylistLink[size];
        }
    };
}
