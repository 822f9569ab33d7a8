/*
 * Models a playlist or an album, built from a server JSON object, read from a Serializer stream,
 * or copied from another playlist. It answers identity questions from ownerId and id. The JSON
 * constructor is the full parse and sets isLoaded. The stream pair, serializeTo and the Serializer
 * constructor, writes and reads its fields in one fixed order that the two must share. withOwnerId
 * swaps in the id, owner and key of the user's followed copy while sharing every other field.
 * equals and hashCode compare only id and owner, and all fields are public and mutable.
 */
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
    /** The covers of its first tracks. */
    public java.util.List<Thumb> thumbs;
    /** Addresses of its own cover, smallest first. */
    public java.util.List<String> covers;

    /** Its own cover, null without one. */
    @Nullable
    public Thumb thumb;
    public int year;
    public java.util.List<Genre> genres = new java.util.ArrayList<>();
    /** When the server last changed it (seconds). */
    public long updateTime;
    @Nullable
    public PlaylistOwner owner;
    public java.util.List<Artist> mainArtists = new java.util.ArrayList<>();
    public java.util.List<Artist> featuredArtists = new java.util.ArrayList<>();
    /** "main_only" when only its main artists are shown as its artists. */
    @Nullable
    public String artistsScope;
    /** The user's copy of it, when the user follows it. */
    @Nullable
    public PlaylistLink followed;
    /** The playlist it is a copy of. */
    @Nullable
    public PlaylistLink original;
    public boolean isFollowing;
    /** The screen hides its play and follow buttons. */
    public boolean hideButtons;
    /** Where its tracks are played from (the statistics' source of a playback). */
    @Nullable
    public String source;
    @Nullable
    public MusicDynamicRestriction restriction;
    /** Its info came from the server (not only the link it was opened by). */
    public boolean isLoaded;
    public boolean explicit;
    /** Its tracks can't be played here (the server's restriction). */
    public boolean restricted;
    /** The second line a list shows under it (its main text and a dimmer extra), null for none. */
    @Nullable
    public String secondSnippetMain;
    @Nullable
    public String secondSnippetExtra;

    /** A playlist its owner deleted (the server's is_deleted), that a list may still name. */
    public boolean deleted;

    public Playlist() {
    }

    /** A copy of [other] (the lists and links shared, not copied). */
    public Playlist(Playlist other) {
        // Because the copy shares these lists with the source, adding to genres or mainArtists on
        // the copy changes the source as well.
        id = other.id; ownerId = other.ownerId; title = other.title; description = other.description;
        accessKey = other.accessKey; tracksCount = other.tracksCount; type = other.type; artist = other.artist;
        thumbs = other.thumbs; covers = other.covers; thumb = other.thumb; year = other.year; genres = other.genres;
        updateTime = other.updateTime; owner = other.owner; mainArtists = other.mainArtists;
        featuredArtists = other.featuredArtists; artistsScope = other.artistsScope; followed = other.followed;
        original = other.original; isFollowing = other.isFollowing; hideButtons = other.hideButtons;
        source = other.source; restriction = other.restriction; isLoaded = other.isLoaded; explicit = other.explicit;
        restricted = other.restricted; secondSnippetMain = other.secondSnippetMain;
        secondSnippetExtra = other.secondSnippetExtra; deleted = other.deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Playlist(Serializer s) {
        // The read order follows serializeTo exactly, so a field added to one must be added to the
        // other at the same place.
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        description = s.readString();
        accessKey = s.readString();
        tracksCount = s.readInt();
        type = s.readInt();
        artist = s.readString();
        thumbs = s.readStreamParcelableList(Thumb.class.getClassLoader());
        covers = s.readStringList();
        thumb = s.readStreamParcelable(Thumb.class.getClassLoader());
        year = s.readInt();
        updateTime = s.readLong();
        owner = s.readStreamParcelable(PlaylistOwner.class.getClassLoader());
        followed = s.readStreamParcelable(PlaylistLink.class.getClassLoader());
        original = s.readStreamParcelable(PlaylistLink.class.getClassLoader());
        isFollowing = s.readBoolean();
        isLoaded = s.readBoolean();
        source = s.readString();
    }

    public Playlist(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        description = o.optString("description");
        // When absent, the access key and main artist fall back to null, while the title and
        // description fall back to empty strings.
        accessKey = o.optString("access_key", null);
        tracksCount = o.optInt("count");
        type = o.optInt("type");
        artist = o.optString("main_artist", null);
        thumbs = new java.util.ArrayList<>();
        org.json.JSONArray thumbsJson = o.optJSONArray("thumbs");
        for (int i = 0; thumbsJson != null && i < thumbsJson.length(); i++) {
            JSONObject thumb = thumbsJson.optJSONObject(i);
            if (thumb != null) thumbs.add(new Thumb(thumb));
        }
        covers = new java.util.ArrayList<>();
        JSONObject photo = o.optJSONObject("photo");
        if (photo != null) {
            // Sizes are checked from smallest to largest, so covers keeps that order and skips any
            // size the photo lacks. Example: a photo with photo_135 and photo_600 gives two
            // addresses, with the 135 one first.
            for (String size : new String[]{"photo_68", "photo_135", "photo_300", "photo_600"}) {
                if (photo.has(size)) covers.add(photo.optString(size));
            }
            // The same photo object also feeds the single Thumb; without a photo, thumb stays
            // null.
            thumb = new Thumb(photo);
        }
        year = o.optInt("year");
        org.json.JSONArray genresJson = o.optJSONArray("genres");
        for (int i = 0; genresJson != null && i < genresJson.length(); i++) {
            genres.add(Genre.PARSER.parse(genresJson.optJSONObject(i)));
        }
        updateTime = o.optLong("update_time");
        org.json.JSONArray artistsJson = o.optJSONArray("main_artists");
        for (int i = 0; artistsJson != null && i < artistsJson.length(); i++) {
            mainArtists.add(new Artist(artistsJson.optJSONObject(i)));
        }
        artistsJson = o.optJSONArray("featured_artists");
        for (int i = 0; artistsJson != null && i < artistsJson.length(); i++) {
            Artist featuredArtist = new Artist(artistsJson.optJSONObject(i));
            // Featured artists get the package-private flag here, so Artist.isFeatured is true for
            // the artists parsed through this list.
            featuredArtist.featured = true;
            featuredArtists.add(featuredArtist);
        }
        artistsScope = o.optString("artists_scope", null);
        // Each link is created only when its key is present; otherwise the field stays null.
        if (o.has("followed")) followed = new PlaylistLink(o.optJSONObject("followed"));
        if (o.has("original")) original = new PlaylistLink(o.optJSONObject("original"));
        isFollowing = o.optBoolean("is_following");
        if (o.has("restriction")) restriction = new MusicDynamicRestriction(o.optJSONObject("restriction"));
        // This marks the object as a full server parse, unlike the empty constructor, which leaves
        // isLoaded false.
        isLoaded = true;
        explicit = o.optBoolean("is_explicit");
        // restricted is derived from the restriction parsed in the step before, so it must stay
        // after that step.
        restricted = restriction != null;
        deleted = o.optBoolean("is_deleted");
    }

    @Override
    public void serializeTo(Serializer s) {
        // This write order is the stream format; the Serializer constructor reads it back in the
        // same order.
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeString(accessKey);
        s.writeInt(tracksCount);
        s.writeInt(type);
        s.writeString(artist);
        s.writeStreamParcelableList(thumbs);
        s.writeStringList(covers);
        s.writeStreamParcelable(thumb);
        s.writeInt(year);
        s.writeLong(updateTime);
        s.writeStreamParcelable(owner);
        s.writeStreamParcelable(followed);
        s.writeStreamParcelable(original);
        s.writeBoolean(isFollowing);
        s.writeBoolean(isLoaded);
        s.writeString(source);
    }

    /** An album (type 1), not a user's playlist. */
    public boolean isAlbum() {
        return type == 1;
    }

    /** A playlist or album of its own, not one of the server's generated lists (type 2 and above). */
    public boolean isRegularPlaylist() {
        return type == 0 || type == 1;
    }

    /** What the player's launch context names it by ("ownerId_id"). */
    public String getPlaybackKey() {
        // Example: ownerId 7 and id 3 give "7_3".
        return ownerId + "_" + id;
    }

    /** The id a list of playlists compares it by. */
    public long getPid() {
        // This widens the int id alone; the owner isn't part of it, so playlists of two owners
        // with the same id give the same value.
        return getPlaylistId();
    }

    public boolean hasSecondSnippet() {
        // A null or empty main text counts as no second line, whatever the extra text holds.
        return secondSnippetMain != null && !secondSnippetMain.isEmpty();
    }

    public boolean hasArtists() {
        // Featured artists alone don't count as having artists.
        return !mainArtists.isEmpty();
    }

    public long getUniqueId() {
        // Example: id 3 and owner 7 give 100; long arithmetic keeps the product from overflowing
        // int.
        return 31L * id + ownerId;
    }

    /**
     * The playlist as the user ownerId has it: their followed copy (its id, owner and key) when
     * they follow it, else this playlist.
     */
    public Playlist withOwnerId(int ownerId) {
        // Three cases return this playlist unchanged: it already belongs to ownerId, the user
        // follows no copy, or the followed copy belongs to someone else. Example: for a playlist
        // of owner 5 that user 9 follows as copy 12, withOwnerId(9) gives a copy with id 12 and
        // owner 9.
        if (this.ownerId == ownerId || followed == null || followed.getOwnerId() != ownerId) {
            return this;
        }
        // A new object is built so that this playlist keeps its own identity; all fields other
        // than id, owner and key are shared with it, lists included.
        Playlist copy = new Playlist();
        copy.title = title; copy.description = description; copy.tracksCount = tracksCount; copy.type = type;
        copy.artist = artist; copy.thumbs = thumbs; copy.covers = covers; copy.thumb = thumb; copy.year = year;
        copy.genres = genres; copy.updateTime = updateTime; copy.owner = owner; copy.mainArtists = mainArtists;
        copy.featuredArtists = featuredArtists; copy.artistsScope = artistsScope; copy.original = original;
        copy.isFollowing = isFollowing; copy.hideButtons = hideButtons; copy.source = source;
        copy.restriction = restriction; copy.isLoaded = isLoaded; copy.followed = followed;
        copy.explicit = explicit; copy.restricted = restricted; copy.deleted = deleted;
        copy.secondSnippetMain = secondSnippetMain; copy.secondSnippetExtra = secondSnippetExtra;
        copy.id = followed.getId();
        copy.ownerId = followed.getOwnerId();
        copy.accessKey = followed.getAccessKey();
        return copy;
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
        // Only id and owner count, which matches hashCode, so a playlist and its followed copy are
        // not equal.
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
