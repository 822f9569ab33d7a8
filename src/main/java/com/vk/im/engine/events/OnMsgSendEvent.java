/*
 * Reports messages sent in one dialog and carries the changerTag with them.
 */
package com.vk.im.engine.events;

import com.vk.im.engine.models.messages.Msg;

import java.util.List;

public final class OnMsgSendEvent extends Event {
    private final int dialogId;
    private final List<Msg> msgList;

    /**
     * The parameter accepts a list of any Msg subtype and widens it to List<Msg> with an unchecked
     * cast. getMsgList therefore returns the caller's own list object, not a copy. toString prints
     * changerTag, dialogId and the list.
     */
    public OnMsgSendEvent(Object changerTag, int dialogId, List<? extends Msg> msgList) {
        super(changerTag);
        this.dialogId = dialogId;
        this.msgList = (List) msgList;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    public final List<Msg> getMsgList() {
        return this.msgList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgSendEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", dialogId=");
        sb.append(this.dialogId);
        sb.append(", msgList=");
        sb.append(this.msgList);
        sb.append('}');
        return sb.toString();
    }
}
