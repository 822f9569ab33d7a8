/*
 * Supplies PlaylistHolder's track list as a no-argument function, calling getTracks on every
 * invoke so callers get the current list.
 */
package com.vk.music.view.controls;

import kotlin.jvm.functions.Function0;

/**
 * This gives the dragging callback the queue that PlaylistHolder shows, read at each call.
 */
public final class TrackListFunction implements Function0 {
    private final PlaylistHolder holder;

    public TrackListFunction(final PlaylistHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        return holder.getTracks();
    }
}
