/*
 * Playlist change event carrying a list of tracks; the list reference is stored as given and
 * returned by getTracks, so every reader shares that same list.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

import java.util.List;

public final class PlaylistTracksEvent extends PlaylistChangeEvent {
    private final List<MusicTrack> tracks;

    public PlaylistTracksEvent(Playlist playlist, List<MusicTrack> tracks) {
        super(playlist);
        this.tracks = tracks;
    }

    public final List<MusicTrack> getTracks() {
        return this.tracks;
    }
}
