/*
 * Base of the playlist events: keeps the playlist in a final field, and the constructor's second
 * argument is not stored.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

/** An event about one playlist. */
public abstract class PlaylistEvent implements MusicEvent {
    public final Playlist playlist;

    public PlaylistEvent(Playlist playlist, Object unused) {
        this.playlist = playlist;
    }
}
