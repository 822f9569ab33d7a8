package com.vk.dto.common;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Artist;
import com.vk.dto.music.Genre;

import org.json.JSONObject;

import java.util.List;

/** A music video: a video that the music catalog shows as a clip of its artists. */
public class MusicVideoFile extends VideoFile {

    public String subtitle;
    public long releaseDate;
    public boolean explicit;
    public List<Genre> genres;
    public List<Artist> artists;
    public List<Artist> featArtists;

    public MusicVideoFile() {
    }

    public MusicVideoFile(JSONObject json) {
        super(json);
        subtitle = json.optString("subtitle");
        releaseDate = json.optLong("release_date");
        explicit = json.optBoolean("is_explicit");
        genres = com.vk.dto.common.data.JsonParser.parseList(json, "genres", Genre.PARSER);
        artists = com.vk.dto.common.data.JsonParser.parseList(json, "main_artists", Artist.PARSER);
        featArtists = com.vk.dto.common.data.JsonParser.parseList(json, "featured_artists", Artist.PARSER);
    }

    @Override
    public void serializeTo(Serializer s) {
        super.serializeTo(s);
        s.writeString(subtitle);
        s.writeLong(releaseDate);
        s.writeBoolean(explicit);
        s.writeStreamParcelableList(genres);
        s.writeStreamParcelableList(artists);
        s.writeStreamParcelableList(featArtists);
    }

    public static final Serializer.Creator<MusicVideoFile> CREATOR = new Serializer.Creator<MusicVideoFile>() {
        @Override
        public MusicVideoFile createFromSerializer(Serializer s) {
            MusicVideoFile file = new MusicVideoFile();
            file.readFrom(s);
            file.subtitle = s.readString();
            file.releaseDate = s.readLong();
            file.explicit = s.readBoolean();
            file.genres = s.readArrayList(Genre.class.getClassLoader());
            file.artists = s.readArrayList(Artist.class.getClassLoader());
            file.featArtists = s.readArrayList(Artist.class.getClassLoader());
            return file;
        }

        @Override
        public MusicVideoFile[] newArray(int size) {
            return new MusicVideoFile[size];
        }
    };
}
