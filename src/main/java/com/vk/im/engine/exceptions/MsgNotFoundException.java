/*
 * A kind of IllegalMsgStateException built from a message text alone, always with a null cause.
 */
package com.vk.im.engine.exceptions;

/**
 * The message that a command works on is not stored (deleted meanwhile, or never there).
 */
public final class MsgNotFoundException extends IllegalMsgStateException {
    public MsgNotFoundException(String msg) {
        super(msg, null);
    }
}
