/*
 * Task that, when run, calls resetLikeScale on the ControlsHolder it was created with.
 */
package com.vk.music.view.controls;

public final class HolderRefreshRunnable implements Runnable {
    private final ControlsHolder holder;

    public HolderRefreshRunnable(final ControlsHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.resetLikeScale();
    }
}
