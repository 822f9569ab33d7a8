/*
 * Playlist change event naming one track, held in a public final field next to the playlist.
 */
package com.vk.music.events;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

public final class PlaylistTrackEvent extends PlaylistChangeEvent {
    public final MusicTrack track;

    public PlaylistTrackEvent(MusicTrack track, Playlist playlist) {
        super(playlist);
        this.track = track;
    }
}
