/*
 * Reports messages added to one dialog. msgIds holds the added message ids and silentMsgIds holds
 * a second set of ids from the caller; both must be non-null.
 */
package com.vk.im.engine.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.utils.collection.IntCollection;

public class OnMsgAddEvent extends Event {
    public final int dialogId;
    @NonNull
    public final IntCollection msgIds;
    @NonNull
    public final IntCollection silentMsgIds;

    /**
     * Both collections are kept by reference, not copied, so later changes by the producer show to
     * listeners. This constructor accepts empty collections. toString prints changerTag, dialogId
     * and both id sets.
     */
    public OnMsgAddEvent(@Nullable Object changerTag, int dialogId, @NonNull IntCollection msgIds, @NonNull IntCollection silentMsgIds) {
        super(changerTag);
        this.dialogId = dialogId;
        this.msgIds = msgIds;
        this.silentMsgIds = silentMsgIds;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgAddEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", dialogId=");
        sb.append(this.dialogId);
        sb.append(", msgIds=");
        sb.append(this.msgIds);
        sb.append(", silentMsgIds=");
        sb.append(this.silentMsgIds);
        sb.append('}');
        return sb.toString();
    }
}
