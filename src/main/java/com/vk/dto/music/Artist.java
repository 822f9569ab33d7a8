package com.vk.dto.music;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.annotation.Nullable;
import com.vk.dto.common.Image;

/** A music artist as the server's artist objects describe it. */
public class Artist extends Serializer.StreamParcelableAdapter {
    public final String id;
    public final String name;
    /** The artist's photo, null without one. */
    @Nullable
    public Image image;
    /** The artist's genres. */
    @Nullable
    public java.util.List<Genre> genres;
    /** The photo is an album's cover, shown blurred. */
    public boolean isImageBlurred;
    /** Whether the user follows the artist (the server's is_followed; set again on follow and unfollow). */
    private boolean followed;

    public Artist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Artist(JSONObject o) {
        this(o.optString("id"), o.optString("name"));
        followed = o.optBoolean("is_followed");
        JSONArray photo = o.optJSONArray("photo");
        if (photo != null) image = new Image(photo, null);
        genres = com.vk.dto.common.data.JsonParser.parseList(o, "genres", Genre.PARSER);
        isImageBlurred = o.optBoolean("is_album_cover");
    }

    /** Whether the artist has a page of its own (an id the catalog opens). */
    public boolean hasArtistSection() {
        return id != null && !id.isEmpty();
    }

    /** Whether it is named among a playlist's featured artists (see Playlist.featuredArtists). */
    public boolean isFeatured() {
        return featured;
    }

    /** Set by the playlist that lists it among its featured artists. */
    boolean featured;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(id);
        s.writeString(name);
        s.writeBoolean(followed);
        s.writeStreamParcelable(image);
        s.writeStreamParcelableList(genres);
        s.writeBoolean(isImageBlurred);
        s.writeBoolean(featured);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Artist && java.util.Objects.equals(id, ((Artist) o).id) && java.util.Objects.equals(name, ((Artist) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name);
    }

    public static final JsonParser<Artist> PARSER = new JsonParser<Artist>() {
        @Override
        public Artist parse(JSONObject json) {
            return new Artist(json);
        }
    };

    public static final Serializer.Creator<Artist> CREATOR = new Serializer.Creator<Artist>() {
        @Override
        public Artist createFromSerializer(Serializer s) {
            Artist artist = new Artist(s.readString(), s.readString());
            artist.setFollowed(s.readBoolean());
            artist.image = s.readStreamParcelable(Image.class.getClassLoader());
            artist.genres = s.readArrayList(Genre.class.getClassLoader());
            artist.isImageBlurred = s.readBoolean();
            artist.featured = s.readBoolean();
            return artist;
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
