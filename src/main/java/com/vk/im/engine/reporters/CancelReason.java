/*
 * Enumerates two cancel reasons, ATTACH_CANCEL and MSG_DELETE, with no data attached.
 */
package com.vk.im.engine.reporters;

public enum CancelReason {
    ATTACH_CANCEL, MSG_DELETE
}
