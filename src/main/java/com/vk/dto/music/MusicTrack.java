/*
 * Represents an audio track or a podcast episode, built from a server JSON object or read back
 * from a Serializer stream. serializeTo writes the same fields in the same order that the stream
 * constructor reads them. The JSON constructor fills the nested parts through AlbumLink, Artist
 * and Episode. The identity helpers mid, getFullId and getUniqueId all derive from ownerId and id,
 * and equals and hashCode use only those two numbers. As a result, copies that differ in the added
 * flag or in their artists compare equal. The fields are public and mutable, so any holder can
 * change them in place.
 */
package com.vk.dto.music;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.podcast.Episode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio track (or a podcast episode) as the server's audio objects describe it.
 */
public class MusicTrack extends Serializer.StreamParcelableAdapter {

    public int id;
    public int ownerId;
    public String title;
    public String subtitle;
    public String artist;
    /** Seconds. */
    public int duration;
    public String url;
    public String accessKey;
    public String trackCode;
    public boolean explicit;
    /** Content restriction: 0 none, else the server's restriction code. */
    public int contentRestricted;
    /** Podcast episode fields are set only for podcasts. */
    public boolean podcast;
    @Nullable
    public AlbumLink album;
    /** The id of the track's lyrics, 0 when it has none. */
    public int lyricsId;
    /** The track the playlist's owner points out. */
    public boolean focusTrack;
    /** Set on this copy once the user has added the track to their music. */
    public boolean added;
    /** The track's artists (the server's main_artists and featured_artists), null when it names none. */
    @Nullable
    public List<Artist> mainArtists;
    @Nullable
    public List<Artist> featuredArtists;
    /** A podcast episode's own fields, null for music. */
    @Nullable
    public Episode episode;

    public MusicTrack() {
    }

    public MusicTrack(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        subtitle = s.readString();
        artist = s.readString();
        duration = s.readInt();
        url = s.readString();
        accessKey = s.readString();
        trackCode = s.readString();
        explicit = s.readBoolean();
        contentRestricted = s.readInt();
        podcast = s.readBoolean();
        album = s.readStreamParcelable(AlbumLink.class.getClassLoader());
        lyricsId = s.readInt();
        focusTrack = s.readBoolean();
        added = s.readBoolean();
        mainArtists = s.readArrayList(Artist.class.getClassLoader());
        featuredArtists = s.readArrayList(Artist.class.getClassLoader());
        episode = s.readStreamParcelable(Episode.class.getClassLoader());
    }

    public MusicTrack(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        // When absent, the subtitle, url, access key and track code fall back to null, while the
        // title and artist fall back to empty strings.
        subtitle = o.optString("subtitle", null);
        artist = o.optString("artist");
        duration = o.optInt("duration");
        url = o.optString("url", null);
        accessKey = o.optString("access_key", null);
        trackCode = o.optString("track_code", null);
        explicit = o.optBoolean("is_explicit");
        contentRestricted = o.optInt("content_restricted");
        // A track counts as a podcast when the key exists at all; the episode below is set only
        // when the key's value parses as an object.
        podcast = o.has("podcast_info");
        JSONObject albumJson = o.optJSONObject("album");
        album = albumJson != null ? new AlbumLink(albumJson) : null;
        lyricsId = o.optInt("lyrics_id");
        focusTrack = o.optBoolean("is_focus_track");
        mainArtists = artists(o.optJSONArray("main_artists"));
        featuredArtists = artists(o.optJSONArray("featured_artists"));
        JSONObject podcastInfo = o.optJSONObject("podcast_info");
        episode = podcastInfo != null ? new Episode(podcastInfo) : null;
    }

    @Nullable
    private static List<Artist> artists(@Nullable JSONArray array) {
        // A missing array gives null rather than an empty list, which keeps "no key" apart from
        // "no artists".
        if (array == null) return null;
        List<Artist> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject artist = array.optJSONObject(i);
            // Entries that aren't objects are skipped, so the list may be shorter than the array.
            if (artist != null) list.add(new Artist(artist));
        }
        return list;
    }

    @Override
    public void serializeTo(Serializer s) {
        // This write order is the stream format and must match the Serializer constructor field
        // for field.
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(subtitle);
        s.writeString(artist);
        s.writeInt(duration);
        s.writeString(url);
        s.writeString(accessKey);
        s.writeString(trackCode);
        s.writeBoolean(explicit);
        s.writeInt(contentRestricted);
        s.writeBoolean(podcast);
        s.writeStreamParcelable(album);
        s.writeInt(lyricsId);
        s.writeBoolean(focusTrack);
        s.writeBoolean(added);
        s.writeList(mainArtists);
        s.writeList(featuredArtists);
        s.writeStreamParcelable(episode);
    }

    /** "ownerId_id", the id the server's audio methods take. */
    public String mid() {
        // Example: ownerId -5 and id 42 give "-5_42".
        return ownerId + "_" + id;
    }

    /** A track with no id and no owner: a placeholder rather than an audio. */
    public boolean isEmpty() {
        return id == 0 && ownerId == 0;
    }

    public String getFullId() {
        // Example: mid "-5_42" with the key "abc" gives "-5_42_abc"; a null or empty key gives
        // just the mid.
        return TextUtils.isEmpty(accessKey) ? mid() : mid() + "_" + accessKey;
    }

    /** The album's cover, null when the track has none. */
    @Nullable
    public Thumb getThumb() {
        // The result is null when the track has no album, and also when its album has no cover.
        return album != null ? album.getThumb() : null;
    }

    /** The album's cover for the width, null when the track has none. */
    @Nullable
    public String getImageUrl(int sizePx) {
        Thumb thumb = getThumb();
        return thumb != null ? thumb.getUrl(sizePx) : null;
    }

    /** An advertisement played between tracks: the server gives none of them as tracks here. */
    public boolean isAd() {
        return false;
    }

    /** The cover for the width, null when the track has none. */
    @Nullable
    public String getCoverUrl(int sizePx) {
        return getImageUrl(sizePx);
    }

    /** One number for owner and id together (a list's stable item id). */
    public long getUniqueId() {
        // The owner fills the high 32 bits and the id the low 32 bits; masking the id stops a
        // negative id's sign extension from overwriting the owner bits. Example: ownerId 1 and id
        // 2 give 4294967298.
        return ((long) ownerId << 32) | (id & 0xffffffffL);
    }

    /** The id that reactions and statistics name the audio by. */
    public String getAudioId() {
        return mid();
    }

    /** Music tracks take reactions; podcast episodes and restricted tracks don't. */
    public boolean canLike() {
        return !isPodcast() && !isRestricted();
    }

    public boolean isPodcast() {
        return podcast;
    }

    public boolean isRestricted() {
        return contentRestricted != 0;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isBroadcastRestricted() {
        return isPodcast();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicTrack)) return false;
        MusicTrack other = (MusicTrack) o;
        // Only id and owner count here, which matches hashCode.
        return id == other.id && ownerId == other.ownerId;
    }

    @Override
    public int hashCode() {
        // Example: id 1 and owner 2 give 33; int overflow on large ids only wraps the value, which
        // a hash code allows.
        return 31 * id + ownerId;
    }

    /** The part of a playlist it stands in (an album's disc), -1 where the playlist has no parts. */
    public int part = -1;

    public static final Serializer.Creator<MusicTrack> CREATOR = new Serializer.Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromSerializer(Serializer s) {
            return new MusicTrack(s);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };
}
