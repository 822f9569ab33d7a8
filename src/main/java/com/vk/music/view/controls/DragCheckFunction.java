/*
 * Kotlin two-argument function that turns a position and a MusicTrack into
 * PlaylistHolder.canDropTrack, bound to one holder and one PlayerTrackDraggingCallback;
 * PlaylistHolder builds it with the same callback it attaches to its ItemTouchHelper.
 */
package com.vk.music.view.controls;

import com.vk.dto.music.MusicTrack;
import com.vk.music.view.w.PlayerTrackDraggingCallback;

import kotlin.jvm.functions.Function2;

public final class DragCheckFunction implements Function2 {
    private final PlaylistHolder holder;
    private final PlayerTrackDraggingCallback callback;

    public DragCheckFunction(final PlaylistHolder holder, final PlayerTrackDraggingCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final Object invoke(final Object position, final Object track) {
        return holder.canDropTrack(callback, (Integer) position, (MusicTrack) track);
    }
}
