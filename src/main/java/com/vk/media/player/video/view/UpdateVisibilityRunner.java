/*
 * Runnable wrapping one call to the captured view's updateVisibility, for code that takes a
 * Runnable to run later.
 */
package com.vk.media.player.video.view;

public final class UpdateVisibilityRunner implements Runnable {

    private final SimpleVideoView view;

    public UpdateVisibilityRunner(SimpleVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateVisibility();
    }
}
