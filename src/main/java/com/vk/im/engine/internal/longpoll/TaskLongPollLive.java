/*
 * Performs one long-poll wait request against a given server, key and ts, then applies the
 * returned events locally. Each event becomes a LongPollTask, and the tasks run prepare, the
 * missed-entity loading loop, one storage transaction, dispatchInfo and dispatchChanges. Inside
 * the transaction the user, email and group merges run before the task syncs, which is the reverse
 * of the history sync. Posted events depend on whether the changes invalidated the cache, and
 * member changes also update composing state.
 */
package com.vk.im.engine.internal.longpoll;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.internal.ApiManager;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.LongPollEvent;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.internal.api.longpoll.LongPollApiCmd;
import com.vk.im.engine.internal.k.b.EmailsMergeTask;
import com.vk.im.engine.internal.k.c.GroupsMergeTask;
import com.vk.im.engine.internal.merge.users.UsersMergeTask;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.models.x.LpEvent;
import com.vk.im.engine.reporters.LongPollLiveReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

/**
 * LongPoll wait task.
 */
class TaskLongPollLive {
    private static final Object LOG_TAG = TaskLongPollLive.class.getSimpleName();

    /**
     * 25 seconds is 25000 ms; 2 seconds is 2000 ms. Both are public for callers.
     */
    public static final long WAIT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(25);
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);

    @Nullable
    private final String requestKey;
    @NonNull
    private final InterruptChecker interruptChecker;

    TaskLongPollLive(@Nullable String requestKey, @NonNull InterruptChecker interruptChecker) {
        this.requestKey = requestKey;
        this.interruptChecker = interruptChecker;
    }

    /**
     * Loads & saves history (if needed) to storage.
     */
    public LongPollInfo loadLive(ImEnvironment env, String server, String key, long ts, long mode) throws Exception {
        ApiManager apiManager = env.getApiManager();
        StorageManager storageManager = env.getStorageManager();
        LongPollLiveReporter reporter = LongPollLiveReporter.INSTANCE;

        // Parameters for API and diff-logic evaluation
        int myUserId = env.getMember().getId();
        String lang = env.getLanguageCode();

        // Make request
        final LongPollApiCmd.Response lpResponse;
        {
            // The request uses the server, key and ts given by the caller, with extended and
            // compact both off.
            LongPollApiCmd.Builder builder = new LongPollApiCmd.Builder();
            builder.setServer(server);
            builder.setKey(key);
            builder.setTs(ts);
            builder.setMode(mode);
            builder.setUserId(myUserId);
            builder.setLang(lang);
            builder.setCompact(false);
            builder.setRequestKey(requestKey);
            builder.setExtended(false);
            LongPollApiCmd cmd = builder.build();
            lpResponse = apiManager.execute(cmd);
        }

        // Prepare pack of tasks - to load required data & to update all the storages

        final List<LongPollTask> tasks = new ArrayList<>();

        // Missed info will be setup into this object
        final LongPollEntityMissed missed = new LongPollEntityMissed();

        // Info about entities will be setup into this object
        final LongPollEntityInfo entityInfo = new LongPollEntityInfo();

        // Save data about changes inside this object
        final LongPollChanges changes = new LongPollChanges();

        // Obtain the events
        for (LpEvent lpEvent : lpResponse.getEvents()) {
            // The interrupt check also runs while events are converted, so a long event list can
            // be abandoned before any task is prepared.
            interruptChecker.checkInterrupt();
            tasks.add(Converters.convert(env, lpEvent));
        }

        // Load missed data
        reporter.markResetTime();

        // All tasks are prepared before the first missed-data pass.
        for (LongPollTask task : tasks) {
            interruptChecker.checkInterrupt();
            task.prepare();
        }

        // Pre-process logic
        while (true) {
            // Clears missed and re-asks every task on each pass until one pass reports nothing;
            // each load fills entityInfo for the next pass.
            missed.clear();
            for (LongPollTask task : tasks) {
                interruptChecker.checkInterrupt();
                task.dispatchMissed(entityInfo, missed);
            }

            if (missed.isEmpty()) {
                break;
            }
            MissedLoader missedLoader = new MissedLoader(missed, lang, myUserId, false, entityInfo);
            missedLoader.load(apiManager);
        }

        // The reporter receives the raw events once missing data is loaded and before anything is
        // written.
        reporter.reportProcessedEvents(lpResponse.getEvents());

        // Save data to storage
        storageManager.runInTransaction(new Function1<StorageManager, Void>() {
            @Override
            public Void invoke(StorageManager storageManager) {
                // Update storages
                interruptChecker.checkInterrupt();
                // Users, emails and groups are merged first, each preceded by an interrupt check,
                // and only then do the tasks sync.
                new UsersMergeTask(entityInfo.users, env.getCurrentTime()).execute(env);
                interruptChecker.checkInterrupt();
                new EmailsMergeTask(entityInfo.emails).execute(env);
                interruptChecker.checkInterrupt();
                new GroupsMergeTask(entityInfo.groups, env.getCurrentTime()).execute(env);

                // Main processing
                for (LongPollTask task : tasks) {
                    interruptChecker.checkInterrupt();
                    // For each task, dispatchInfoLoaded precedes dispatchSyncStorage, and both
                    // finish before the next task starts.
                    task.dispatchInfoLoaded(entityInfo);
                    task.dispatchSyncStorage(entityInfo);
                }

                return null;
            }
        });

        // Post-process
        for (LongPollTask task : tasks) {
            // Runs after the transaction without interrupt checks; every dispatchInfo call
            // finishes before any dispatchChanges call.
            task.dispatchInfo(entityInfo);
        }

        // Obtain event information (about changes)
        for (LongPollTask task : tasks) {
            task.dispatchChanges(changes);
        }

        // Post events
        List envEvents = changes.buildEvents(env, LOG_TAG);
        // When the changes report cache invalidation, the built events are not posted on their
        // own; the migration events and a COMPLICATED_DB_CHANGE invalidation go out instead.
        if (!changes.isCacheInvalidated()) {
            env.postEvent(this, envEvents);
        } else {
            env.postEvent(this, changes.buildMigrationEvents(LOG_TAG));
            env.postEvent(this, new OnCacheInvalidateEvent(LOG_TAG, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE));
        }
        // Posted only for a non-empty response. It carries envEvents even when they were not
        // posted separately, and its flag is false.
        if (!lpResponse.getEvents().isEmpty()) {
            // Not an empty LP event -> post LP event
            env.postEvent(this, new LongPollEvent(lpResponse.getEvents(), envEvents, false));
        }

        // Composing work
        env.getComposingManager().addComposing(changes.getInvitedMembers(), ComposingType.TEXT);
        // Invited members receive TEXT composing, joined members receive AUDIO composing, and
        // removed members are cleared, all after the events are posted.
        env.getComposingManager().addComposing(changes.getJoinedMembers(), ComposingType.AUDIO);
        env.getComposingManager().removeComposing(changes.getRemovedMembers());

        // Only ts and pts are returned; server and key are not part of this result.
        return new LongPollInfo(lpResponse.getTs(), lpResponse.getPts());
    }
}
