/*
 * Signals that the upload of the attachment with the given local id was cancelled. The event
 * behaves as a value keyed only by that id.
 */
package com.vk.im.engine.events;

public final class OnAttachUploadCancelEvent extends Event {
    private final int attachLocalId;

    public OnAttachUploadCancelEvent(int attachLocalId) {
        this.attachLocalId = attachLocalId;
    }

    public final int getAttachLocalId() {
        return this.attachLocalId;
    }

    /**
     * Equality checks attachLocalId alone and ignores changerTag, which this event never sets. The
     * id also serves as the hash code, so two events for id 7 are equal and both hash to 7.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OnAttachUploadCancelEvent) || this.attachLocalId != ((OnAttachUploadCancelEvent) other).attachLocalId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.attachLocalId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnAttachUploadCancelEvent(attachLocalId=");
        sb.append(this.attachLocalId);
        sb.append(")");
        return sb.toString();
    }
}
