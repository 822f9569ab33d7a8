/*
 * Runnable wrapping one call to the captured view's refreshView, for code that takes a Runnable.
 */
package com.vk.media.player.video.view;

public final class RefreshViewRunner implements Runnable {

    private final SimpleVideoView view;

    public RefreshViewRunner(SimpleVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.refreshView();
    }
}
