/*
 * Playlist change event that also carries a shuffle flag, fixed at construction and read through
 * getShuffle.
 */
package com.vk.music.events;

import com.vk.dto.music.Playlist;

public final class PlaylistShuffleEvent extends PlaylistChangeEvent {
    private final boolean shuffle;

    public PlaylistShuffleEvent(Playlist playlist, boolean shuffle) {
        super(playlist);
        this.shuffle = shuffle;
    }

    public final boolean getShuffle() {
        return this.shuffle;
    }
}
