/*
 * Event for a deleted playlist; passes the playlist and null to PlaylistEvent.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

public final class PlaylistDeletedEvent extends PlaylistEvent {
    public PlaylistDeletedEvent(Playlist playlist) {
        super(playlist, null);
    }
}
