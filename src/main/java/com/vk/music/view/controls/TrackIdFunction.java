/*
 * Stateless singleton function returning a PlayerTrack's MusicTrack; PlaylistHolder hands it to
 * MusicTrackBottomSheet to reach the track behind each queue entry.
 */
package com.vk.music.view.controls;

import com.vk.music.player.PlayerTrack;

import kotlin.jvm.functions.Function1;

public final class TrackIdFunction implements Function1 {
    public static final TrackIdFunction INSTANCE = new TrackIdFunction();

    private TrackIdFunction() {

    }

    @Override
    public final Object invoke(final Object o) {
        return ((PlayerTrack) o).getMusicTrack();
    }
}
