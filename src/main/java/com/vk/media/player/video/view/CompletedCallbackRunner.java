/*
 * Runnable that calls onCompleted on the PlaybackCallbacks given at construction, so the
 * completion callback can be deferred or handed on.
 */
package com.vk.media.player.video.view;

public final class CompletedCallbackRunner implements Runnable {

    private final SimpleVideoView.PlaybackCallbacks callbacks;

    public CompletedCallbackRunner(SimpleVideoView.PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        callbacks.onCompleted();
    }
}
