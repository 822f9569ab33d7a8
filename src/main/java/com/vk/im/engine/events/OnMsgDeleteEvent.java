/*
 * Reports messages deleted from one dialog. Their ids are listed in a non-null IntCollection that
 * is kept by reference, not copied.
 */
package com.vk.im.engine.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.utils.collection.IntCollection;

public class OnMsgDeleteEvent extends Event {
    public final int dialogId;
    @NonNull
    public final IntCollection msgIds;

    /**
     * changerTag may be null. toString prints it with dialogId and msgIds in braces, e.g.
     * OnMsgDeleteEvent{changerTag=null, dialogId=4, msgIds=...}.
     */
    public OnMsgDeleteEvent(@Nullable Object changerTag, int dialogId, @NonNull IntCollection msgIds) {
        super(changerTag);
        this.dialogId = dialogId;
        this.msgIds = msgIds;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgDeleteEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", dialogId=");
        sb.append(this.dialogId);
        sb.append(", msgIds=");
        sb.append(this.msgIds);
        sb.append('}');
        return sb.toString();
    }
}
