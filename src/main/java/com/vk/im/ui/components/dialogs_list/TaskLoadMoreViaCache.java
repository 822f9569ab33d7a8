/*
 * Loads the next page of dialogs from the local cache on a worker thread and merges it into the
 * presenter's State on the UI thread. execute() reads the engine, filter and state on the UI
 * thread and submits a runnable to the shared executor. The runnable calls loadFromCache and
 * reports through setResult or setResultError, whose outcome reaches onSuccess or onFailure.
 * loadFromCache fetches dialogs after sinceWeight, merges them into the known history, updates
 * profiles, formats latest messages and looks up sending and recently failed messages for the
 * fetched dialogs. onSuccess writes all of this into State and redraws the view, and onCancel
 * cancels the submitted future.
 */
package com.vk.im.ui.components.dialogs_list;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsHistoryExtGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs;
import com.vk.im.engine.commands.etc.ContainsRecentlyFailedMsgCmd;
import com.vk.im.engine.commands.etc.ContainsSendingMsgCmd;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsHistoryExt;
import com.vk.im.engine.utils.ImDialogsHistoryMerger;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.common.ImExecutors;
import com.vk.im.ui.components.dialogs_list.formatters.MsgBodiesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

/**
 * Задача подгрузки следующей порции диалогов из кэша
 */

class TaskLoadMoreViaCache extends UiQueueTask<TaskLoadMoreViaCache.CacheResult> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskLoadMoreViaCache.class);

    @NonNull
    private final DialogsListPresenter presenter;

    /**
     * Page start point; it is used both as the query start and as the boundary given to the
     * history merge.
     */
    @NonNull
    private final Weight sinceWeight;
    /**
     * Maximum number of dialogs asked from the cache; it is passed unchanged into
     * DialogsHistoryGetArgs.
     */
    private final int limit;

    /**
     * Stays null until execute() submits the job, so a cancel that comes before execute() does
     * nothing.
     */
    @Nullable
    private Future<?> future;

    /**
     * Создает задачу
     * @param sinceWeight последний полученный вес
     * @param limit лимит диалогов для подгрузки
     */

    public TaskLoadMoreViaCache(@NonNull DialogsListPresenter presenter, @NonNull Weight sinceWeight, int limit) {
        this.presenter = presenter;

        this.sinceWeight = sinceWeight;
        this.limit = limit;

        future = null;
    }

    /**
     * Этот метод вызывается в worker-потоке, его результат передается в параметр метода
     * {@link #onSuccess(CacheResult)}
     */
    private CacheResult loadFromCache(ImEngine engine, DialogsHistory dialogsHistory, ProfilesInfo profilesInfo, Weight sinceWeight, DialogsFilter dialogsFilter, int limit) throws Exception {
        // Reads only from Source.CACHE, starting at sinceWeight, under the presenter's current
        // filter and capped at limit dialogs.
        final DialogsHistoryExtGetCmd getCacheCmd = new DialogsHistoryExtGetCmd(new DialogsHistoryGetArgs(sinceWeight, dialogsFilter, limit, Source.CACHE, false, null));
        // executeSync blocks the worker thread; any exception it throws leaves loadFromCache and
        // ends in setResultError inside execute().
        DialogsHistoryExt cacheDialogs = engine.executeSync(this, getCacheCmd);

        // Combines the history the list already had with the freshly read page, using sinceWeight
        // as the point where the new page begins.
        DialogsHistory updatedHistory = ImDialogsHistoryMerger.instance.merge(dialogsHistory, cacheDialogs.getHistory(), sinceWeight);

        // Ids come from the newly read page only, not from the merged history, so the two flag
        // lookups below cover just the new dialogs.
        final IntCollection dialogIds = cacheDialogs.getHistory().getDialogIds();

        final CacheResult result = new CacheResult();
        result.history = updatedHistory;
        result.profiles = profilesInfo.updateFrom(cacheDialogs.getProfiles());
        // Formatting runs over the whole merged history and uses the already updated profiles, so
        // names brought in by this page are available to the formatter.
        result.formattedBodies = MsgBodiesFormatter.INSTANCE.formatLatestMessages(result.history, result.profiles.toSimpleInfo());
        // Two separate blocking commands; a failure in either discards the whole result and goes
        // to onFailure.
        result.sendingMsgs = engine.executeSync(this, new ContainsSendingMsgCmd(dialogIds));
        result.failedMsgs = engine.executeSync(this, new ContainsRecentlyFailedMsgCmd(dialogIds));
        return result;
    }

    /**
     * Этот метод вызывается в UI-потоке после успешного выполнения
     */
    @Override
    protected void onSuccess(CacheResult result) {
        final State state = presenter.getState();
        final DialogsListVc vc = presenter.getVc();

        //
        // Обновляем state
        //

        state.history.mergeHistory(result.history);
        state.profilesInfo.updateFrom(result.profiles);
        SparseArrayExtensions.putAll(state.getFormattedTexts(), result.formattedBodies);
        SparseArrayExtensions.putAll(state.getUnreadFlags(), result.sendingMsgs);
        SparseArrayExtensions.putAll(state.getPinnedFlags(), result.failedMsgs);
        state.profilesLoaded = false;

        //
        // Обновляем vc
        //

        if (vc != null) {
            vc.showDialogs(this, state.buildDialogsList());
        }

        // Runs whether or not a view is attached.
        presenter.refreshIfNeeded(this);
    }

    /**
     * Этот метод вызывается в UI-потоке после ошибки
     */
    @Override
    protected void onFailure(Throwable throwable) {
        logger.exception(throwable);

        // The error is logged in every case but shown only when a view is attached.
        final DialogsListVc vc = presenter.getVc();
        if (vc != null) {
            vc.showError(throwable);
        }
    }

    /**
     * Этот метод вызывается в UI-потоке в момент отмены задачи
     */
    @Override
    protected void onCancel() {
        if (future != null) {
            // cancel(true) may interrupt the worker thread while it runs; a job that has already
            // finished is not affected.
            future.cancel(true);
        }
    }

    /**
     * Этот метод вызывается в UI-потоке
     */
    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        final DialogsFilter filter = presenter.getFilter();
        final State state = presenter.getState();

        // The future is kept so onCancel can reach the running job.
        future = ImExecutors.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker builds new DialogsHistory and ProfilesInfo objects from the
                    // state's values instead of handing the state's own objects to loadFromCache.
                    DialogsHistory dialogsHistory = new DialogsHistory(state.history);
                    // profilesInfo is copied as well, so updateFrom in loadFromCache does not
                    // mutate state off the UI thread.
                    ProfilesInfo profilesInfo = new ProfilesInfo(state.profilesInfo);
                    CacheResult result = loadFromCache(engine, dialogsHistory, profilesInfo, sinceWeight, filter, limit);
                    setResult(result);
                } catch (Exception ex) {
                    setResultError(ex);
                }
            }
        });
    }

    /**
     * Вернет состояние объекта для логирования
     */
    @Override
    public String toString() {
        // Prints sinceWeight and limit, then appends the base class description for the log.
        final StringBuilder sb = new StringBuilder();
        sb.append("TaskLoadMoreViaCache{");
        sb.append("mSinceWeight=").append(sinceWeight);
        sb.append(", mLimit=").append(limit);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }

    /**
     * Это структура которая хранит результат метода {@link #loadFromCache}
     */
    static class CacheResult {
        public DialogsHistory history;
        public ProfilesInfo profiles;

        public SparseArray<CharSequence> formattedBodies;
        public SparseBooleanArray sendingMsgs;
        public SparseBooleanArray failedMsgs;
    }
}
