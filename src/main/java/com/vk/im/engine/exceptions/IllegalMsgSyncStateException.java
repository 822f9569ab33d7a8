/*
 * Subtype of the message state exception, always created with neither a message nor a cause.
 */
package com.vk.im.engine.exceptions;

public final class IllegalMsgSyncStateException extends IllegalMsgStateException {
    public IllegalMsgSyncStateException() {
        super(null, null);
    }
}
