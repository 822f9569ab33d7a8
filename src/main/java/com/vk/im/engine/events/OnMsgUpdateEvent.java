/*
 * Reports updated messages grouped by dialog: msgIds maps each dialog id to the ids of its changed
 * messages.
 */
package com.vk.im.engine.events;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntCollection;

public class OnMsgUpdateEvent extends Event {
    @NonNull
    public final SparseArray<IntCollection> msgIds;

    /**
     * Shortcut for a single message: builds a new map with one entry. For example, (tag, 5, 42)
     * maps dialog 5 to a one-element list holding 42.
     */
    public OnMsgUpdateEvent(@Nullable Object changerTag, int dialogId, int msgId) {
        this(changerTag, new SparseArray());
        this.msgIds.put(dialogId, IntArrayList.of(msgId));
    }

    /**
     * Stores the given SparseArray itself, not a copy, through an unchecked cast, so its values
     * are read back as IntCollection. Later changes by the caller show to listeners.
     */
    public OnMsgUpdateEvent(@Nullable Object changerTag, @NonNull SparseArray<? super IntCollection> msgIds) {
        super(changerTag);
        this.msgIds = (SparseArray<IntCollection>) msgIds;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnMsgUpdateEvent{changerTag=");
        sb.append(this.changerTag);
        sb.append(", msgIds=");
        sb.append(this.msgIds);
        sb.append('}');
        return sb.toString();
    }
}
