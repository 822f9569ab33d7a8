/*
 * Runnable that calls onPrepared on the PlaybackCallbacks given at construction, so the prepared
 * callback can be deferred or handed on.
 */
package com.vk.media.player.video.view;

public final class PreparedCallbackRunner implements Runnable {

    private final SimpleVideoView.PlaybackCallbacks callbacks;

    public PreparedCallbackRunner(SimpleVideoView.PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        callbacks.onPrepared();
    }
}
