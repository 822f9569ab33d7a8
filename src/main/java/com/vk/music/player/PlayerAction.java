/*
 * Enumerates seven player actions: seeking, track changes, play/pause, shuffle, repeat and other.
 */
package com.vk.music.player;

public enum PlayerAction {
    seek,
    changeTrackPrev,
    changeTrackNext,
    playPause,
    shuffle,
    repeat,
    other
}
