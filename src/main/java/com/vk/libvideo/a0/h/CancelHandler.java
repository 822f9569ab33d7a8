/*
 * Rx cancellation hook that aborts a long-poll subscriber's open request when its emitter is
 * disposed.
 */
package com.vk.libvideo.a0.h;

import io.reactivex.functions.Cancellable;

class CancelHandler implements Cancellable {

    final LongPollSubscriber subscriber;

    CancelHandler(LongPollSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void cancel() throws Exception {
        // Exceptions from closing or cancelling are swallowed, so disposal itself never fails.
        try {
            subscriber.cancelRequest();
        } catch (Exception ignored) {
        }
    }
}
