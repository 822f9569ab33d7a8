/*
 * Checked engine exception that carries a message and its underlying cause.
 */
package com.vk.im.engine.exceptions;

public final class AttachUploadException extends ImEngineException {
    public AttachUploadException(String msg, Throwable e) {
        super(msg, e);
    }
}
