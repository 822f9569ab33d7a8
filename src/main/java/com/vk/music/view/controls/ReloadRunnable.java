/*
 * Task that, when run, calls hideLikeIcon on the ControlsHolder it was created with.
 */
package com.vk.music.view.controls;

public final class ReloadRunnable implements Runnable {
    private final ControlsHolder holder;

    public ReloadRunnable(final ControlsHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.hideLikeIcon();
    }
}
