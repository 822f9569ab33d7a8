/*
 * An immutable event that carries only the local id of an attachment whose upload has finished.
 */
package com.vk.im.engine.events;

/**
 * The upload of an attachment (named by its local id) has ended; the message that carries it can
 * be sent on.
 */
public final class OnAttachUploadDoneEvent extends Event {
    /**
     * A local id, not the attach's server id.
     */
    private final int attachLocalId;

    public OnAttachUploadDoneEvent(int attachLocalId) {
        this.attachLocalId = attachLocalId;
    }

    public final int getAttachLocalId() {
        return this.attachLocalId;
    }

    @Override
    public String toString() {
        return "OnAttachUploadDoneEvent(attachLocalId=" + attachLocalId + ")";
    }
}
