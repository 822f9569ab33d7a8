/*
 * Result of an upload: the attach built by it, plus a Future that tracks any remaining work;
 * isDone simply asks that Future.
 */
package com.vk.im.engine.internal.upload;

import com.vk.im.engine.models.attaches.Attach;

import java.util.concurrent.Future;

public final class Uploader {

    private final Attach attach;

    private final Future<?> future;

    public Uploader(Attach attach, Future<?> future) {
        this.attach = attach;
        this.future = future;
    }

    /** How many times an upload's POST is tried again. */
    public static int defaultRetryCount() {
        return AttachUploader.CONSTANTS.getDefaultCount();
    }

    public final Attach getAttach() {
        return this.attach;
    }

    public final boolean isDone() {
        return this.future.isDone();
    }
}
