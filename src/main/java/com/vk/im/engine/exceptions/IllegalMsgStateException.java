/*
 * Unchecked exception, extending IllegalStateException, that carries a message and a cause.
 */
package com.vk.im.engine.exceptions;

public class IllegalMsgStateException extends IllegalStateException {

    public IllegalMsgStateException(String msg, Throwable e) {
        super(msg, e);
    }
}
