/*
 * Reports that a message request arrived for a dialog and carries its id and the changerTag.
 * toString prints only the id, e.g. OnMsgRequestReceivedEvent(dialogId=4).
 */
package com.vk.im.engine.events;

public final class OnMsgRequestReceivedEvent extends Event {
    private final int dialogId;

    public OnMsgRequestReceivedEvent(Object changerTag, int dialogId) {
        super(changerTag);
        this.dialogId = dialogId;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgRequestReceivedEvent(dialogId=");
        sb.append(this.dialogId);
        sb.append(')');
        return sb.toString();
    }
}
