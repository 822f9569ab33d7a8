/*
 * Kotlin function bound to a PlaylistHolder that turns a from and to index pair into onItemMoved,
 * which notifies the adapter of the move.
 */
package com.vk.music.view.controls;

import kotlin.jvm.functions.Function2;

public final class ItemMoveFunction implements Function2 {
    private final PlaylistHolder holder;

    public ItemMoveFunction(final PlaylistHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(final Object from, final Object to) {
        return holder.onItemMoved((Integer) from, (Integer) to);
    }
}
