/*
 * Event for an updated playlist, passing only the playlist to the change base.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

public final class PlaylistUpdatedEvent extends PlaylistChangeEvent {
    public PlaylistUpdatedEvent(Playlist playlist) {
        super(playlist);
    }
}
