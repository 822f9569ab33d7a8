/*
 * An immutable value naming where playback began: a source string, a set of flag bits and an
 * optional playlist title and key. withFlags and copyWithPlaylistInfo return new instances and
 * leave the original alone. It writes itself to a Serializer, and CREATOR reads it back field by
 * field in the same order. Equality looks at the source only.
 */
package com.vk.music.common;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

/**
 * Where playback was started from (a screen or section name), with flag bits; sent to the server
 * with playback statistics.
 */
public class MusicPlaybackLaunchContext extends Serializer.StreamParcelableAdapter implements com.vk.music.stats.MusicStatsRefer {

    /**
     * Shared constants with no flags, each told apart by its source string alone.
     */
    public static final MusicPlaybackLaunchContext NONE = new MusicPlaybackLaunchContext("none", 0);
    public static final MusicPlaybackLaunchContext EMPTY = new MusicPlaybackLaunchContext("", 0);
    public static final MusicPlaybackLaunchContext SEARCH = new MusicPlaybackLaunchContext("search", 0);
    public static final MusicPlaybackLaunchContext PLAYER = new MusicPlaybackLaunchContext("player", 0);
    public static final MusicPlaybackLaunchContext PLAYER_QUEUE = new MusicPlaybackLaunchContext("player_queue", 0);
    public static final MusicPlaybackLaunchContext PLAYER_PLAYLIST = new MusicPlaybackLaunchContext("player_playlist", 0);
    public static final MusicPlaybackLaunchContext COLLECTION = new MusicPlaybackLaunchContext("collection", 0);
    public static final MusicPlaybackLaunchContext PODCAST_PAGE = new MusicPlaybackLaunchContext("podcast_page", 0);
    public static final MusicPlaybackLaunchContext PODCAST_LIST_PAGE = new MusicPlaybackLaunchContext("podcast_list_page", 0);

    private final String source;
    private final int flags;
    /** The playlist playback was started from (copyWithPlaylistInfo), null for none. */
    @Nullable
    private final String playlistTitle;
    /**
     * Like playlistTitle, set only through copyWithPlaylistInfo or CREATOR.
     */
    @Nullable
    private final String playlistKey;

    public MusicPlaybackLaunchContext(String source, int flags) {
        this(source, flags, null, null);
    }

    private MusicPlaybackLaunchContext(String source, int flags, @Nullable String playlistTitle, @Nullable String playlistKey) {
        this.source = source;
        this.flags = flags;
        this.playlistTitle = playlistTitle;
        this.playlistKey = playlistKey;
    }

    /** This context naming [playlist] (its title and key) as what playback was started from; itself for none. */
    public MusicPlaybackLaunchContext copyWithPlaylistInfo(@Nullable com.vk.dto.music.Playlist playlist) {
        // A null playlist returns this same instance, not a copy.
        if (playlist == null) return this;
        return new MusicPlaybackLaunchContext(source, flags, playlist.title, playlist.getPlaybackKey());
    }

    public String getSource() {
        return source;
    }

    /** The source as the statistics name it. */
    public String sourceName() {
        // The same value as getSource.
        return source;
    }

    /**
     * What the playback was started from, as the queue page names it: a playlist's title and key,
     * an owner's id and name. The screens in the build start playback by their source only, so
     * these stay empty.
     */
    public String getTitle() {
        // Null reads as an empty string here and in getPlaylistKey, so callers never get null from
        // either.
        return playlistTitle == null ? "" : playlistTitle;
    }

    public String getPlaylistKey() {
        return playlistKey == null ? "" : playlistKey;
    }

    public int getOwnerId() {
        return 0;
    }

    @Nullable
    public String getOwnerName() {
        return null;
    }

    public boolean isTitleVisible() {
        return false;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of flag is set: with flags 0b101, hasFlag(0b100) is true,
        // hasFlag(0b110) is false, and hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    public MusicPlaybackLaunchContext withFlags(int flags) {
        // ORs the new bits in, so flags already set are never cleared; playlist info is carried
        // over.
        return new MusicPlaybackLaunchContext(source, this.flags | flags, playlistTitle, playlistKey);
    }

    public static MusicPlaybackLaunchContext fromSource(String source) {
        // A null source is stored as an empty string, so equals and hashCode, which call into
        // source, never meet a null from here.
        return new MusicPlaybackLaunchContext(source == null ? "" : source, 0);
    }

    @Override
    public void serializeTo(Serializer s) {
        // Writes source, flags, title and key in this order, and CREATOR reads them in the same
        // order, so any change must touch both.
        s.writeString(source);
        s.writeInt(flags);
        s.writeString(playlistTitle);
        s.writeString(playlistKey);
    }

    @Override
    public boolean equals(Object o) {
        // Contexts that differ only in flags or playlist info are equal and share a hash, as a
        // context and its withFlags copy do.
        return o instanceof MusicPlaybackLaunchContext && source.equals(((MusicPlaybackLaunchContext) o).source);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    public static final Serializer.Creator<MusicPlaybackLaunchContext> CREATOR = new Serializer.Creator<MusicPlaybackLaunchContext>() {
        @Override
        public MusicPlaybackLaunchContext createFromSerializer(Serializer s) {
            return new MusicPlaybackLaunchContext(s.readString(), s.readInt(), s.readString(), s.readString());
        }

        @Override
        public MusicPlaybackLaunchContext[] newArray(int size) {
            return new MusicPlaybackLaunchContext[size];
        }
    };
}
