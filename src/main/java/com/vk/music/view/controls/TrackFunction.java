/*
 * Stateless Kotlin one-argument function singleton that casts its input to PlayerTrack and returns
 * ControlsHolder.mapPlayerTrack's result for it.
 */
package com.vk.music.view.controls;

import com.vk.music.player.PlayerTrack;

import kotlin.jvm.functions.Function1;

public final class TrackFunction implements Function1 {
    public static final TrackFunction INSTANCE = new TrackFunction();

    private TrackFunction() {

    }

    @Override
    public final Object invoke(final Object o) {
        return ControlsHolder.mapPlayerTrack((PlayerTrack) o);
    }
}
