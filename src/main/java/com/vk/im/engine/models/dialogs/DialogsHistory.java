/*
 * Holds a page of dialogs together with a map of messages and the flags inherited from History. It
 * adds filtering, in-place refresh of dialogs and copying. mergeDialogs swaps in fresher Dialog
 * objects while keeping their positions in the list and updating the expired set. applyFilter with
 * UNREAD prunes read dialogs and their expired ids. mergeHistory and clear call the parent first
 * and then apply the same step to latestMsg, so both stay in step.
 */
package com.vk.im.engine.models.dialogs;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.vk.core.extensions.SparseArrayExtKt;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.History;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.ImDialogsUtilsKt;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntCollection;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class DialogsHistory extends History<Dialog, DialogsHistory> implements Serializable {
    static final long serialVersionUID = -2567251416103030751L;
    /**
     * Created in every constructor before anything can use it. mergeHistory and clear operate on
     * it next to the parent's list.
     */
    @NonNull
    public SparseArray<Msg> latestMsg;

    /**
     * Reports true if either the cached flag or the non-cached flag is set. hasAfter below works
     * the same way.
     */
    public boolean hasBefore() {
        return this.hasHistoryBeforeCached || this.hasHistoryBefore;
    }

    public boolean hasAfter() {
        return this.hasHistoryAfterCached || this.hasHistoryAfter;
    }

    private static String listToString(List<Dialog> list) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DialogsList(");
        stringBuilder.append(ImDialogsUtilsKt.toShortString(list));
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public DialogsHistory() {
        // Uses a default initial capacity of 10.
        this(10);
    }

    public DialogsHistory(int count) {
        super(count);
        this.latestMsg = new SparseArray(count);
    }

    public DialogsHistory(DialogsHistory source) {
        super(source);
        // latestMsg must exist before mergeHistory runs, because mergeHistory writes into it.
        // Without this allocation, the copy constructor would throw a NullPointerException.
        this.latestMsg = new SparseArray(source.size());
        mergeHistory(source);
    }

    // Keeps only dialogs that have unread messages.
    private void removeRead() {
        // An explicit iterator is used so that elements can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Dialog> iterator = this.list.iterator();
        while (iterator.hasNext()) {
            Dialog dialog = (Dialog) iterator.next();
            if (!dialog.hasUnread()) {
                iterator.remove();
                // Removes the id from expired as well, so expired never refers to a dialog that is
                // no longer in the list.
                this.expired.remove(dialog.getId());
            }
        }
    }

    // Replaces stored dialogs with the fresh ones and refreshes their expired flags.
    public void mergeDialogs(@NonNull EntityIntMap<Dialog> dialogsWithExpired) {
        // Each incoming dialog replaces every list entry with the same id and keeps that entry's
        // position. Incoming dialogs whose ids are not in the list are ignored, not appended.
        // Example: the list holds ids [5, 7] and the incoming map has 7 marked expired. Slot 1 is
        // replaced and 7 stays in expired. If 7 were not marked expired, it would be removed from
        // expired.
        for (Dialog cachedDialog : (List<Dialog>) (List) SparseArrayExtKt.values(dialogsWithExpired.getCached())) {
            for (int order = 0; order < this.list.size(); order++) {
                Dialog dialog = (Dialog) this.list.get(order);
                int dialogId = dialog.getId();
                if (dialogId == cachedDialog.getId()) {
                    this.list.set(order, cachedDialog);
                    // Clears the old flag first, so the expired state comes only from the incoming
                    // map.
                    this.expired.remove(dialogId);
                    if (dialogsWithExpired.expired.contains(dialog.getId())) {
                        this.expired.add(dialogId);
                    }
                }
            }
        }
    }

    public void applyFilter(@NonNull DialogsFilter filter) {
        switch (filter) {
            // Only UNREAD changes the list. Every other filter leaves the history untouched.
            case UNREAD:
                removeRead();
                return;
            default:
                return;
        }
    }

    public void mergeHistory(@NonNull DialogsHistory next) {
        super.mergeHistory(next);
        // Runs after the parent merge. Entries from next's latestMsg are put into this instance's
        // map.
        SparseArrayExtKt.putAll(this.latestMsg, next.latestMsg);
    }

    @Override
    public void clear() {
        super.clear();
        this.latestMsg.clear();
    }

    @NonNull
    public DialogsHistory copy() {
        // Produces an independent history with its own SparseArray, built through the copy
        // constructor.
        return new DialogsHistory(this);
    }

    public IntCollection getDialogIds() {
        // Ids come out in list order, and a duplicated dialog yields a duplicated id.
        IntArrayList dialogIds = new IntArrayList(size());
        for (Dialog dialog : this.list) {
            dialogIds.add(dialog.getId());
        }
        return dialogIds;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        // The exact class comparison means a subclass instance is never equal to a DialogsHistory,
        // even if its contents match.
        if (o == null || DialogsHistory.class != o.getClass()) {
            return false;
        }
        DialogsHistory that = (DialogsHistory) o;
        if (!(this.latestMsg.equals(that.latestMsg) && super.equals(that))) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Mixes the parent's hash with the map's hash using the factor 31, consistent with equals
        // comparing both parts.
        return (super.hashCode() * 31) + this.latestMsg.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DialogsHistory{");
        sb.append("list=");
        // The list is printed through its short string form instead of each dialog's full
        // toString.
        sb.append(listToString(this.list));
        sb.append(", hasHistoryAfter=");
        sb.append(this.hasHistoryAfter);
        sb.append(", hasHistoryAfterCached=");
        sb.append(this.hasHistoryAfterCached);
        sb.append(", hasHistoryBefore=");
        sb.append(this.hasHistoryBefore);
        sb.append(", hasHistoryBeforeCached=");
        sb.append(this.hasHistoryBeforeCached);
        sb.append(", latestMsg=");
        sb.append(this.latestMsg);
        sb.append(", expired=");
        sb.append(this.expired);
        sb.append('}');
        return sb.toString();
    }
}
