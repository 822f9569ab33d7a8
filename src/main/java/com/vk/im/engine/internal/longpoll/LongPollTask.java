/*
 * Base for steps that hook into a long-poll pass: each public final dispatch method forwards to a
 * protected hook that does nothing unless a subclass overrides it. prepare may run only once per
 * instance. Apart from that flag the class keeps no state and does not enforce any order among the
 * dispatch calls.
 */
package com.vk.im.engine.internal.longpoll;

import androidx.annotation.NonNull;

public class LongPollTask
{
    private boolean prepared;

    /**
     * Called once from {@link #prepare()}
     */
    protected void onPrepare()
    {

    }

    @SuppressWarnings("WeakerAccess")
    public final void prepare()
    {
        if (prepared)
            throw new IllegalStateException("Prepare data already called!");
        // The flag is set before onPrepare runs, so if onPrepare throws, the task still counts as
        // prepared and a retry throws IllegalStateException.
        prepared = true;
        onPrepare();
    }

    protected void onInfo(@NonNull LongPollEntityInfo info)
    {

    }

    protected void onInfoLoaded(@NonNull LongPollEntityInfo info)
    {

    }

    protected void onMissed(@NonNull LongPollEntityInfo info, @NonNull LongPollEntityMissed missed)
    {

    }

    protected void onChanges(@NonNull LongPollChanges changes)
    {

    }

    /**
     * Writes what the task brings to storage; called inside the pass's transaction, after
     * {@link #onInfoLoaded}.
     */
    protected void onSyncStorage(@NonNull LongPollEntityInfo info)
    {

    }

    @SuppressWarnings("WeakerAccess")
    public final void dispatchInfo(@NonNull LongPollEntityInfo info)
    {
        onInfo(info);
    }

    @SuppressWarnings("WeakerAccess")
    public final void dispatchInfoLoaded(@NonNull LongPollEntityInfo info)
    {
        onInfoLoaded(info);
    }

    @SuppressWarnings("WeakerAccess")
    public final void dispatchMissed(@NonNull LongPollEntityInfo info, @NonNull LongPollEntityMissed missed)
    {
        onMissed(info, missed);
    }

    @SuppressWarnings("WeakerAccess")
    public final void dispatchChanges(@NonNull LongPollChanges changes)
    {
        onChanges(changes);
    }

    @SuppressWarnings("WeakerAccess")
    public final void dispatchSyncStorage(@NonNull LongPollEntityInfo info)
    {
        onSyncStorage(info);
    }
}
