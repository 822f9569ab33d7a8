/*
 * Event for a created playlist; passes the playlist and null to PlaylistEvent.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

public final class PlaylistCreatedEvent extends PlaylistEvent {
    public PlaylistCreatedEvent(Playlist playlist) {
        super(playlist, null);
    }
}
