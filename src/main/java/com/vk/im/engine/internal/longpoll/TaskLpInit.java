/*
 * Initialises long-poll state with a single execute request that returns connection parameters,
 * unread counters and the business-notify flag. No events are applied: exactly three tasks are
 * built, for the unread dialogs count, the message-requests count and business notify. They pass
 * through the same phases as the other long-poll tasks: prepare, the missed-entity loop, one
 * storage transaction, then dispatchInfo and dispatchChanges. A COMPLICATED_DB_CHANGE invalidation
 * is always posted, and the server, key, ts and pts are returned.
 */
package com.vk.im.engine.internal.longpoll;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.internal.ApiManager;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.internal.api.execute.ExecuteImLpInitApiCmd;
import com.vk.im.engine.internal.longpoll.tasks.BusinessNotifyEnabledChangeLpTask;
import com.vk.im.engine.internal.longpoll.tasks.DialogMsgRequestsCountChangeLpTask;
import com.vk.im.engine.internal.longpoll.tasks.UnreadDialogsCountChangeLpTask;
import com.vk.im.engine.internal.storage.StorageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Performs the lp sync with a single request.
 */
class TaskLpInit {
    /**
     * Tag used on the posted invalidation event.
     */
    private static final Object LOG_TAG = TaskLpInit.class.getSimpleName();

    /**
     * Forwarded unchanged to the API command and may be null.
     */
    @Nullable
    private final String requestKey;
    /**
     * Checked before each task in the prepare, missed and storage phases.
     */
    @NonNull
    private final InterruptChecker interruptChecker;

    public TaskLpInit(@Nullable String requestKey, @NonNull InterruptChecker interruptChecker) {
        this.requestKey = requestKey;
        this.interruptChecker = interruptChecker;
    }

    /**
     *  Loads & saves lp params (if needed) to storage.
     */
    public LongPollInfo loadInit(ImEnvironment env)
            throws InterruptedException, IOException, VKApiException {
        // Failures from the request, the missed-data loads or the interrupt check surface as the
        // declared exceptions.
        ApiManager apiManager = env.getApiManager();
        StorageManager storageManager = env.getStorageManager();

        // Parameters for API and diff-logic evaluation
                final String lang = env.getLanguageCode();

        // Make requests
        final ExecuteImLpInitApiCmd.Response response;
        {
            // No ts is sent, because this request obtains fresh connection parameters rather than
            // events.
            ExecuteImLpInitApiCmd.Builder builder = new ExecuteImLpInitApiCmd.Builder();
            builder.setLang(lang);
            builder.setExtended(false);
            builder.setUserId(env.getMember().getId());
            builder.setRequestKey(requestKey);
            ExecuteImLpInitApiCmd cmd = builder.build();

            // The single request supplies everything the three tasks and the returned LongPollInfo
            // need.
            response = apiManager.execute(cmd);
        }

        // Prepare pack of tasks - to load required data & to update all the storages
        final List<LongPollTask> tasks = new ArrayList<>();

        // Missed info will be setup into this object
        final LongPollEntityMissed missed = new LongPollEntityMissed();

        // Info about entities will be setup into this object
        final LongPollEntityInfo entityInfo = new LongPollEntityInfo();

        // Save data about changes inside this object
        final LongPollChanges changes = new LongPollChanges();

        // Counter values are read directly from the response fields and fixed into the tasks at
        // construction.
        tasks.add(new UnreadDialogsCountChangeLpTask(env, response.mLpUpdateUnread.getDialogsCount(), response.mLpUpdateUnread.getUnreadCount()));
        tasks.add(new DialogMsgRequestsCountChangeLpTask(env, response.mLpUpdateUnread.getMsgRequestsCount()));
        tasks.add(new BusinessNotifyEnabledChangeLpTask(env, response.mBusinessNotifyEnabled));

        // All three tasks are prepared before the first missed-data pass.
        for (LongPollTask task : tasks) {
            interruptChecker.checkInterrupt();
            task.prepare();
        }

        // Pre-process
        while (true) {
            // Passes repeat until every task reports nothing missing, and each load fills
            // entityInfo for the next pass.
            missed.clear();
            for (LongPollTask task : tasks) {
                interruptChecker.checkInterrupt();
                task.dispatchMissed(entityInfo, missed);
            }

            if (missed.isEmpty()) {
                break;
            }
            // The member id is read again here instead of being cached, matching the builder call
            // above.
            MissedLoader missedLoader = new MissedLoader(missed, lang, env.getMember().getId(), false, entityInfo);
            missedLoader.load(apiManager);
        }

        // Save data to storage
        storageManager.runInTransaction(new Function1<StorageManager, Void>() {
            @Override
            public Void invoke(StorageManager storageManager) {
                // Main processing
                for (LongPollTask task : tasks) {
                    interruptChecker.checkInterrupt();
                    // Within the transaction, each task runs dispatchInfoLoaded before
                    // dispatchSyncStorage.
                    task.dispatchInfoLoaded(entityInfo);
                    task.dispatchSyncStorage(entityInfo);
                }

                return null;
            }
        });

        // Post-process
        for (LongPollTask task : tasks) {
            // Runs after the transaction commits, without interrupt checks.
            task.dispatchInfo(entityInfo);
        }

        // Obtain event information (about changes)
        for (LongPollTask task : tasks) {
            // Every task still reports its changes into the shared changes object.
            task.dispatchChanges(changes);
        }

        // Post events
        env.postEvent(this, new OnCacheInvalidateEvent(LOG_TAG, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE));

        // Returns the connection parameters and pts exactly as the init response gave them.
        return new LongPollInfo(
                response.mServer,
                response.mKey,
                response.mTs,
                response.mPts);
    }
}
