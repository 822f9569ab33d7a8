/*
 * Holds one block's metadata (id, kind, titles, source, paging, count) and one nullable list for
 * each kind of item. A section is built with the no-arg or (id, type, title) constructor and its
 * public fields are filled afterwards, or it is read from a Serializer stream. The stream carries
 * no field names, so the Serializer constructor and serializeTo must list the fields in the same
 * order and with the same kinds. CREATOR only hands the stream to that constructor.
 */
package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.VideoFile;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the legacy music sections (the search results, recommendations, an artist's page):
 * its kind, title and the items of that kind it holds.
 */
public class Section extends Serializer.StreamParcelableAdapter {

    /** The kinds of section; a list's view type is the ordinal. */
    public enum Type {
        audios, top_audios, audios_list, audios_special, fake_audio, fake_audio_header,
        custom_image_big, custom_image_small, custom_image_large, artist_awards, suggestions_smart,
        single_playlist, playlists, artist, videos, artist_videos, unknown;

        /** The server's name of a kind; any other name is unknown. */
        public static Type from(@Nullable String name) {
            // The match is on the exact constant name, case included. A null or unrecognised name,
            // such as one written by a build that has a kind this one lacks, falls through to
            // unknown.
            for (Type t : values()) {
                if (t.name().equals(name)) return t;
            }
            return unknown;
        }
    }

    public String id;
    /**
     * Starting at unknown means a section made with the no-arg constructor has a type, and
     * serializeTo relies on that when it calls type.name().
     */
    public Type type = Type.unknown;
    @Nullable
    public String title;
    @Nullable
    public String subtitle;
    /** Where its tracks are played from (the statistics' source). */
    @Nullable
    public String source;
    /** The position the next page of its items starts from, null when it has no more. */
    @Nullable
    public String nextFrom;
    /** How many items it has in whole (its "show all"). */
    public int count;
    @Nullable
    public ArrayList<MusicTrack> audios;
    @Nullable
    public ArrayList<Playlist> playlists;
    @Nullable
    public ArrayList<VideoFile> videos;
    @Nullable
    public ArrayList<SearchSuggestion> suggestions;
    @Nullable
    public ArrayList<CustomImage> customImages;
    @Nullable
    public Artist artist;
    /** The covers a special section shows. */
    @Nullable
    public List<Thumb> thumbs;
    /** A fake_audio section stands for one of its tracks: this one. */
    public int fakeIndex;

    public Section() {
    }

    public Section(String id, Type type, @Nullable String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    /**
     * The reads follow serializeTo's order: six strings, two ints, four lists, the artist, then
     * the thumbs. A single mismatch shifts every later read.
     */
    public Section(Serializer s) {
        id = s.readString();
        // The kind is stored by name, not by ordinal. Reordering Type therefore keeps existing
        // streams readable, but it does renumber the view types.
        type = Type.from(s.readString());
        title = s.readString();
        subtitle = s.readString();
        source = s.readString();
        nextFrom = s.readString();
        count = s.readInt();
        fakeIndex = s.readInt();
        audios = s.readArrayList(MusicTrack.class.getClassLoader());
        playlists = s.readArrayList(Playlist.class.getClassLoader());
        videos = s.readArrayList(VideoFile.class.getClassLoader());
        customImages = s.readArrayList(CustomImage.class.getClassLoader());
        artist = s.readStreamParcelable(Artist.class.getClassLoader());
        thumbs = s.readArrayList(Thumb.class.getClassLoader());
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(id);
        s.writeString(type.name());
        s.writeString(title);
        s.writeString(subtitle);
        s.writeString(source);
        s.writeString(nextFrom);
        s.writeInt(count);
        s.writeInt(fakeIndex);
        s.writeList(audios);
        s.writeList(playlists);
        s.writeList(videos);
        s.writeList(customImages);
        s.writeStreamParcelable(artist);
        s.writeList(thumbs);
    }

    public static final Serializer.Creator<Section> CREATOR = new Serializer.Creator<Section>() {
        @Override
        public Section createFromSerializer(Serializer s) {
            return new Section(s);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
