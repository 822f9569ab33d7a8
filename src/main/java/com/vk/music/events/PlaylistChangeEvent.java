/*
 * Abstract base for playlist change events; hands PlaylistEvent the playlist and null.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

public abstract class PlaylistChangeEvent extends PlaylistEvent {
    public PlaylistChangeEvent(Playlist playlist) {
        super(playlist, null);
    }
}
