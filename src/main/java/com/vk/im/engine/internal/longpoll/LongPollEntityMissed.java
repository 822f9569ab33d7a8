/*
 * Accumulates ids grouped by entity kind in public sets, plus a flag for online friends; it is
 * passed together with the entity info to LongPollTask.dispatchMissed. Callers add to the sets
 * directly. isEmpty reports whether anything is recorded, and clear resets everything so the same
 * object can be reused.
 */
package com.vk.im.engine.internal.longpoll;

import androidx.annotation.NonNull;

import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntSet;

public class LongPollEntityMissed
{
    public final IntArraySet historyDialogIds = new IntArraySet();
    public final IntArraySet conversationDialogIds = new IntArraySet();
    public final IntArraySet chatsInfoIds = new IntArraySet();
    public final IntArraySet messageIds = new IntArraySet();
    /**
     * Declared as IntSet, but the only constructor builds each of these three as an IntArraySet.
     */
    public final IntSet userIds;
    public final IntSet emailIds;
    public final IntSet groupIds;
    /**
     * Counts as recorded work in isEmpty even when every set is empty.
     */
    public boolean friendsOnlines = false;

    public LongPollEntityMissed()
    {
        this.userIds = new IntArraySet();
        this.emailIds = new IntArraySet();
        this.groupIds = new IntArraySet();
    }

    /**
     * The set objects are emptied, not replaced, so references held elsewhere see the clearing.
     */
    public void clear()
    {
        historyDialogIds.clear();
        chatsInfoIds.clear();
        conversationDialogIds.clear();
        messageIds.clear();
        userIds.clear();
        emailIds.clear();
        groupIds.clear();
        friendsOnlines = false;
    }

    public boolean isEmpty()
    {
        return historyDialogIds.isEmpty()
                && conversationDialogIds.isEmpty()
                && chatsInfoIds.isEmpty()
                && messageIds.isEmpty()
                && userIds.isEmpty()
                && emailIds.isEmpty()
                && groupIds.isEmpty()
                && !friendsOnlines;
    }

    @NonNull
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("LongPollEntityMissed{");
        sb.append("historyDialogIds=").append(historyDialogIds);
        sb.append(", conversationDialogIds=").append(conversationDialogIds);
        sb.append(", chatsInfoIds=").append(chatsInfoIds);
        sb.append(", messageIds=").append(messageIds);
        sb.append(", userIds=").append(userIds);
        sb.append(", emailIds=").append(emailIds);
        sb.append(", groupIds=").append(groupIds);
        sb.append(", friendsOnlines=").append(friendsOnlines);
        sb.append('}');
        return sb.toString();
    }
}
