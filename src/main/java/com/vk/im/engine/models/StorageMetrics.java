/*
 * Immutable pair of dialog and message counts with value equality: equals and hashCode both use
 * the two counts, so instances built from the same numbers compare equal and hash alike.
 */
package com.vk.im.engine.models;

/**
 * Represents the size of some kind of storage, in dialogs and messages
 */
public final class StorageMetrics
{
    private final int dialogsCount;
    private final int msgsCount;

    public StorageMetrics(int dialogsCount, int msgsCount)
    {
        this.dialogsCount = dialogsCount;
        this.msgsCount = msgsCount;
    }

    public final int getMsgsCount()
    {
        return msgsCount;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof StorageMetrics))
            return false;
        StorageMetrics that = (StorageMetrics)o;
        if(dialogsCount != that.dialogsCount)
            return false;
        return msgsCount == that.msgsCount;
    }

    @Override
    public int hashCode()
    {
        // Combines the counts as 31 * dialogsCount + msgsCount; for example, 2 dialogs and 10
        // messages give 72.
        int result = dialogsCount;
        result = 31 * result + msgsCount;
        return result;
    }

    @Override
    public String toString()
    {
        return "StorageMetrics(dialogsCount=" + this.dialogsCount + ", msgsCount=" + this.msgsCount + ")";
    }
}
