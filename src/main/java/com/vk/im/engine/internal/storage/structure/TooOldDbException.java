/*
 * Final unchecked DbException subtype that takes a detail message and a cause.
 */
package com.vk.im.engine.internal.storage.structure;

public final class TooOldDbException extends DbException {

    public TooOldDbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
