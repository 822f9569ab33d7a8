/*
 * Brings local state up to date from a long-poll timestamp with one execute-style API request. The
 * response carries events, profiles, groups, unread counters and fresh long-poll connection
 * parameters, and these become a list of LongPollTask objects. The tasks pass through a fixed
 * phase order: prepare, then dispatchMissed repeated until nothing is missing, then
 * dispatchInfoLoaded and dispatchSyncStorage plus the user, email and group merges inside one
 * storage transaction, then dispatchInfo and dispatchChanges. Every phase shares one
 * LongPollEntityInfo, one LongPollEntityMissed and one LongPollChanges, and the reporter records
 * counts and per-phase timings.
 */
package com.vk.im.engine.internal.longpoll;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.internal.ApiManager;
import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.core.network.TimeProvider;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.LongPollEvent;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.internal.api.execute.ExecuteImGetLongPollHistoryExtendedApiCmd;
import com.vk.im.engine.internal.k.MergeTask;
import com.vk.im.engine.internal.k.b.EmailsMergeTask;
import com.vk.im.engine.internal.k.c.GroupsMergeTask;
import com.vk.im.engine.internal.longpoll.tasks.ApplySpacesLpTask;
import com.vk.im.engine.internal.longpoll.tasks.BusinessNotifyEnabledChangeLpTask;
import com.vk.im.engine.internal.longpoll.tasks.DialogMsgRequestsCountChangeLpTask;
import com.vk.im.engine.internal.longpoll.tasks.UnreadDialogsCountChangeLpTask;
import com.vk.im.engine.internal.longpoll.tasks.UpdateOnlinePrivacySettingLpTask;
import com.vk.im.engine.internal.longpoll.tasks.UserSetExpiredOnlinesLpTask;
import com.vk.im.engine.internal.merge.users.UsersMergeTask;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.x.LpEvent;
import com.vk.im.engine.reporters.LongPollReporter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * LongPoll sync task.
 */
class TaskLongPollHistory {
    /**
     * Passed as the source tag to posted events and to the change builders, so listeners can tell
     * this sync apart from the other long-poll tasks.
     */
    private static final Object LOG_TAG = TaskLongPollHistory.class.getSimpleName();

    /**
     * Forwarded unchanged to the API command and may be null.
     */
    @Nullable
    private final String requestKey;
    /**
     * Consulted before each task in the prepare, missed and storage phases and before each merge,
     * so a cancelled sync stops between units of work rather than mid-task.
     */
    @NonNull
    private final InterruptChecker interruptChecker;

    public TaskLongPollHistory(@Nullable String requestKey, @NonNull InterruptChecker interruptChecker) {
        this.requestKey = requestKey;
        this.interruptChecker = interruptChecker;
    }

    /**
     * Monotonic milliseconds since boot, used only for the phase durations given to the reporter,
     * so wall-clock changes cannot make a duration negative.
     */
    private long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Loads & saves history (if needed) to storage.
     */
    public LongPollInfo loadHistory(final ImEnvironment env, long ts) throws Exception {
        // The ts argument is the long-poll timestamp to sync from; API, storage and interrupt
        // failures propagate to the caller as exceptions.
        final ApiManager apiManager = env.getApiManager();
        final StorageManager storageManager = env.getStorageManager();
        final LongPollReporter reporter = LongPollReporter.instance;

        // Parameters for API and diff-logic evaluation
        final int myUserId = env.getMember().getId();
        // The token provider is invoked on every call, so each request uses the key current at
        // that moment.
        final String key = env.getConfig().getAccessTokenProvider().invoke();
        final String lang = env.getLanguageCode();
        // These four counts are read before any write, so the reporter receives the storage sizes
        // as they were before this sync.
        final int usersCountBefore = storageManager.getUsersStorage().getCount();
        final int dialogsCountBefore = storageManager.getDialogsStorage().getEntryStorageManager().getCount();
        final int dialogsTabOtherCountBefore = storageManager.getDialogsStorage().getHistoryStorageManager().countLocal(DialogsFilter.REQUESTS);
        final int msgsCountBefore = storageManager.getMsgsStorage().getCount();
        // The realtime-dialogs setting drives the extended flag of the request below.
        final boolean useRealtimeDataDialogs = env.getConfig().isRealtimeDataDialogsEnabled();

        reporter.onRequestStart();

        // Make request
        final ExecuteImGetLongPollHistoryExtendedApiCmd.Response response;
        {
            ExecuteImGetLongPollHistoryExtendedApiCmd.Builder builder = new ExecuteImGetLongPollHistoryExtendedApiCmd.Builder();
            builder.setTs(ts);
            // The event limit and preview length are fixed here rather than taken from
            // configuration.
            builder.setLimit(1000);
            builder.setPreviewLength(200);
            builder.setLang(lang);
            builder.setKey(key);
            builder.setUserId(myUserId);
            builder.setRequestKey(requestKey);
            builder.setExtended(useRealtimeDataDialogs);
            builder.setCompact(false);
            ExecuteImGetLongPollHistoryExtendedApiCmd cmd = builder.build();
            response = apiManager.execute(cmd);
        }

        reporter.onRequestEnd();

        // Server time is recorded as soon as the response arrives, before any task is built or
        // run.
        TimeProvider.INSTANCE.setServerTime(response.getServerTime());

        // Prepare pack of tasks - to load required data & to update all the storages
        final List<LongPollTask> tasks = new ArrayList<>();

        // Missed info will be setup into this object
        final LongPollEntityMissed missed = new LongPollEntityMissed();

        // Info about entities will be setup into this object
        final LongPollEntityInfo entityInfo = new LongPollEntityInfo();

        // Save data about changes inside this object
        final LongPollChanges changes = new LongPollChanges();

        // Precache provided data
        SparseArrayExtensions.putAll(entityInfo.users, response.getProfiles()); // Profiles
        // Profiles and groups from the response are seeded into entityInfo, so the missed-data
        // loop starts with what the response already carried.
        SparseArrayExtensions.putAll(entityInfo.groups, response.getGroups()); // Groups

        // Full sync case
        final boolean isFullSync;
        // A full sync is chosen when the server reports the events cannot be applied or
        // configuration forces it; the individual events are then skipped and only
        // ApplySpacesLpTask rebuilds the dialog lists.
        if (!response.canApplyEvents() || env.getConfig().isFullSyncForced()) {
            isFullSync = true;

            // Full sync (update dialog lists)
            tasks.add(new ApplySpacesLpTask(env));
        } else {
            isFullSync = false;

            // Dialogs sync
            for (LpEvent lpEvent : response.getEvents()) {
                // Each event becomes exactly one task, kept in response order, and that order is
                // preserved through every later phase.
                tasks.add(Converters.convert(env, lpEvent));
            }
        }
        // The counter, business-notify, expired-onlines and privacy tasks are appended in both
        // branches, so they always run after the event or full-sync tasks.
        tasks.add(new UnreadDialogsCountChangeLpTask(env, response.getUnreadCounters().getDialogsCount(), response.getUnreadCounters().getUnreadCount()));
        tasks.add(new DialogMsgRequestsCountChangeLpTask(env, response.getUnreadCounters().getMsgRequestsCount()));
        tasks.add(new BusinessNotifyEnabledChangeLpTask(
                env,
                response.isBusinessNotifyEnabled()));
        tasks.add(new UserSetExpiredOnlinesLpTask(env));
        tasks.add(new UpdateOnlinePrivacySettingLpTask(env, response.getOnlinePrivacySetting()));

        // Update reporter
        reporter.setTimestamp(response.getTimestamp());
        // spaceMode true marks a full sync in the report.
        reporter.setSpaceMode(isFullSync);
        reporter.setUsersCount(usersCountBefore);
        reporter.setDialogsCountA(dialogsCountBefore);
        reporter.setDialogsCountB(dialogsTabOtherCountBefore);
        reporter.setMsgsCount(msgsCountBefore);

        // Load missed data
        for (LongPollTask task : tasks) {
            // Every task is prepared before any task is asked what it is missing.
            interruptChecker.checkInterrupt();
            task.prepare();
        }

        // Pre-process
        while (true) {
            // Each pass clears missed and asks every task again; the loop ends only when a whole
            // pass reports nothing. For example, a first pass that reports one unknown user
            // triggers a load, and a second pass that reports nothing breaks out.
            missed.clear();
            for (LongPollTask task : tasks) {
                interruptChecker.checkInterrupt();
                final long t0 = getElapsedRealtime();
                task.dispatchMissed(entityInfo, missed);
                reporter.reportPreProcessTime(task, getElapsedRealtime() - t0);
            }

            if (missed.isEmpty()) {
                break;
            }
            // The loader writes the fetched entities into entityInfo, which the next pass sees.
            MissedLoader missedLoader = new MissedLoader(missed, lang, myUserId, false, entityInfo);
            missedLoader.load(apiManager);
        }

        reporter.onPreProcessFinished();

        // Storage observers stay off for the whole transaction and are switched back on in
        // finally, even when a task, merge or interrupt check throws.
        env.setStorageObserversEnabled(false);
        try {
            // Save data to storage
            storageManager.runInTransaction(new Function1<StorageManager, Void>() {
                @Override
                public Void invoke(StorageManager storageManager) {
                    // Main processing
                    for (LongPollTask task : tasks) {
                        interruptChecker.checkInterrupt();
                        final long t0 = getElapsedRealtime();
                        // For each task, dispatchInfoLoaded runs before dispatchSyncStorage, and
                        // both finish before the next task starts.
                        task.dispatchInfoLoaded(entityInfo);
                    task.dispatchSyncStorage(entityInfo);
                        reporter.reportProcessTime(task, getElapsedRealtime() - t0);
                    }

                    // Update storages
                    {
                        interruptChecker.checkInterrupt();
                        final long t0 = getElapsedRealtime();
                        // Merges run after every task has synced, in the order users, emails,
                        // groups; users and groups are stamped with the environment's current
                        // time.
                        MergeTask usersMergeTask = new UsersMergeTask(entityInfo.users, env.getCurrentTime());
                        usersMergeTask.execute(env);
                        reporter.reportMergeTime(usersMergeTask, getElapsedRealtime() - t0);
                    }
                    {
                        interruptChecker.checkInterrupt();
                        final long t0 = getElapsedRealtime();
                        MergeTask emailsMergeTask = new EmailsMergeTask(entityInfo.emails);
                        emailsMergeTask.execute(env);
                        reporter.reportMergeTime(emailsMergeTask, getElapsedRealtime() - t0);
                    }
                    {
                        interruptChecker.checkInterrupt();
                        final long t0 = getElapsedRealtime();
                        MergeTask groupsMergeTask = new GroupsMergeTask(entityInfo.groups, env.getCurrentTime());
                        groupsMergeTask.execute(env);
                        reporter.reportMergeTime(groupsMergeTask, getElapsedRealtime() - t0);
                    }

                    return null;
                }
            });
        } finally {
            env.setStorageObserversEnabled(true);
        }

        // These last two phases run after the transaction with observers back on and without
        // interrupt checks; all dispatchInfo calls finish before any dispatchChanges call.
        for (LongPollTask task : tasks) {
            task.dispatchInfo(entityInfo);
        }

        // Obtain event information (about changes)
        for (LongPollTask task : tasks) {
            task.dispatchChanges(changes);
        }

        reporter.onFinished();

        // Post events
        env.postEvent(this, new LongPollEvent(response.getEvents(), changes.buildEvents(env, LOG_TAG), true));
        // The LongPollEvent is always posted, with its flag set to true. A full sync follows it
        // with a SPACE invalidation, while an incremental sync posts the migration events and a
        // COMPLICATED_DB_CHANGE invalidation.
        if (isFullSync) {
            env.postEvent(this, new OnCacheInvalidateEvent(LOG_TAG, OnCacheInvalidateEvent.Reason.SPACE));
        } else {
            env.postEvent(this, changes.buildMigrationEvents(LOG_TAG));
            env.postEvent(this, new OnCacheInvalidateEvent(LOG_TAG, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE));
        }

        // Returns server, key, ts and pts exactly as the history response gave them.
        return new LongPollInfo(
                response.getServer(),
                response.getKey(),
                response.getTs(),
                response.getPts()
        );
    }
}
