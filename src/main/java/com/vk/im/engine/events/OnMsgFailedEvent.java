/*
 * Reports a failure for one message, identified by dialog id and message id. toString prints only
 * those two ids, e.g. OnMsgFailedEvent{dialogId=4, msgId=9}, and leaves out changerTag.
 */
package com.vk.im.engine.events;

import androidx.annotation.Nullable;

public class OnMsgFailedEvent extends Event {
    public final int dialogId;
    public final int msgId;

    public OnMsgFailedEvent(@Nullable Object changerTag, int dialogId, int msgId, Throwable error) {
        super(changerTag);
        this.dialogId = dialogId;
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgFailedEvent{dialogId=");
        sb.append(this.dialogId);
        sb.append(", msgId=");
        sb.append(this.msgId);
        sb.append('}');
        return sb.toString();
    }
}
