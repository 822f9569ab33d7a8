/*
 * Reads a track's album link from a JSON object or from a Serializer stream and writes it back to
 * a stream. The Serializer constructor reads the fields in exactly the order serializeTo writes
 * them, so the two must change together. The cover is optional and stays null when the JSON has no
 * "thumb" object. All fields are final, so a link is never changed after it is built.
 */
package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** The album a track belongs to, as a track's "album" object names it: id, owner, title and its cover. */
public class AlbumLink extends Serializer.StreamParcelableAdapter {

    private final int id;
    private final int ownerId;
    private final String title;
    private final String accessKey;
    @Nullable
    private final Thumb thumb;

    public AlbumLink(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        // The access key falls back to null when absent, while a missing title becomes an empty
        // string by optString's default.
        accessKey = o.optString("access_key", null);
        JSONObject thumbJson = o.optJSONObject("thumb");
        thumb = thumbJson != null ? new Thumb(thumbJson) : null;
    }

    public AlbumLink(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        accessKey = s.readString();
        // Thumb's class loader is passed so the nested cover can be rebuilt from the stream.
        thumb = s.readStreamParcelable(Thumb.class.getClassLoader());
    }

    @Override
    public void serializeTo(Serializer s) {
        // This write order is the stream format and must match the Serializer constructor field
        // for field.
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(accessKey);
        s.writeStreamParcelable(thumb);
    }

    public int getId() {
        return id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getAccessKey() {
        return accessKey;
    }

    @Nullable
    public Thumb getThumb() {
        return thumb;
    }

    public static final Serializer.Creator<AlbumLink> CREATOR = new Serializer.Creator<AlbumLink>() {
        @Override
        public AlbumLink createFromSerializer(Serializer s) {
            return new AlbumLink(s);
        }

        @Override
        public AlbumLink[] newArray(int size) {
            return new AlbumLink[size];
        }
    };
}
