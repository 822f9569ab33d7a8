/*
 * Runnable wrapping one call to the captured view's releaseSurface, for code that takes a
 * Runnable.
 */
package com.vk.media.player.video.view;

public final class ReleaseSurfaceRunner implements Runnable {

    private final SimpleVideoView view;

    public ReleaseSurfaceRunner(SimpleVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.releaseSurface();
    }
}
