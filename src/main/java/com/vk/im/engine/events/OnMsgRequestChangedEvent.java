/*
 * Reports that the request status of one dialog changed from oldStatus to newStatus, together with
 * the changerTag of the change.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.MsgRequestStatus;

public final class OnMsgRequestChangedEvent extends Event {
    private final int dialogId;
    private final MsgRequestStatus newStatus;
    private final MsgRequestStatus oldStatus;

    /**
     * Statuses are passed old first, then new, in the same order toString prints them, e.g.
     * OnMsgRequestChangedEvent(dialogId=4, oldStatus=..., newStatus=...). Swapping them would
     * invert the reported transition.
     */
    public OnMsgRequestChangedEvent(Object changerTag, int dialogId, MsgRequestStatus oldStatus, MsgRequestStatus newStatus) {
        super(changerTag);
        this.dialogId = dialogId;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgRequestChangedEvent(dialogId=");
        sb.append(this.dialogId);
        sb.append(", oldStatus=");
        sb.append(this.oldStatus);
        sb.append(", newStatus=");
        sb.append(this.newStatus);
        sb.append(')');
        return sb.toString();
    }
}
