/*
 * Runnable wrapping one call to the captured view's updateLayout, for code that takes a Runnable.
 */
package com.vk.media.player.video.view;

public final class UpdateLayoutRunner implements Runnable {

    private final SimpleVideoView view;

    public UpdateLayoutRunner(SimpleVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateLayout();
    }
}
