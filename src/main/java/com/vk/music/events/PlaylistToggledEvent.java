/*
 * Passes the playlist up to PlaylistChangeEvent and records the direction of the change: true when
 * added, false when taken out.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

/** A playlist added to the user's music (followed) or taken out of it. */
public final class PlaylistToggledEvent extends PlaylistChangeEvent {
    public final boolean isAdded;

    public PlaylistToggledEvent(Playlist playlist, boolean isAdded) {
        super(playlist);
        this.isAdded = isAdded;
    }
}
