/*
 * Requests the next page of dialogs from the network and, when it arrives, hands over to a cache
 * load instead of using the response. execute() builds a DialogsHistoryGetCmd with Source.NETWORK
 * and subscribes to engine.executeSingle; the callback drops the returned history and only reports
 * success or error. onSuccess clears profilesLoaded and pendingReset in State and calls
 * presenter.loadMoreViaCache with the same sinceWeight, so the page is read back and shown through
 * the cache path. onCancel disposes the subscription.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

/**
 * Задача загрузки следующей порции диалогов из сети
 */

class TaskLoadMoreViaNetwork extends UiQueueTask<Void> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskLoadMoreViaNetwork.class);

    @NonNull
    private final DialogsListPresenter presenter;

    @NonNull
    private final Weight sinceWeight;
    /**
     * Maximum number of dialogs asked from the network, passed unchanged into
     * DialogsHistoryGetArgs.
     */
    private final int limit;

    /**
     * Null until execute() subscribes, so a cancel before that does nothing.
     */
    @Nullable
    private Disposable disposable;

    /**
     * Создает задачу
     * @param sinceWeight последний полученный вес
     * @param limit лимит диалогов для подгрузки
     */

    public TaskLoadMoreViaNetwork(@NonNull DialogsListPresenter presenter, @NonNull Weight sinceWeight, int limit) {
        this.presenter = presenter;
        this.sinceWeight = sinceWeight;
        this.limit = limit;
    }

    /**
     * Этот метод вызывается в UI-потоке после успешного выполнения
     */
    @Override
    protected void onSuccess(Void ignore) {
        final State state = presenter.getState();

        // Both flags are cleared before the follow-up cache load is started, so that load runs
        // with them already reset.
        state.profilesLoaded = false;
        state.pendingReset = false;

        // Загруженные из сети диалоги подтягиваются из кэша
        presenter.loadMoreViaCache(this, sinceWeight);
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
        // Disposing drops the subscription, so the callback in execute() no longer delivers a
        // result.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Этот метод вызывается в UI-потоке
     */
    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        final DialogsFilter filter = presenter.getFilter();
        final Object tag = presenter.getLogTag();

        //
        // Подготавливаем запрос списка диалогов
        //

        final DialogsHistoryGetCmd getDialogsCmd = new DialogsHistoryGetCmd(new DialogsHistoryGetArgs(sinceWeight, filter, limit, Source.NETWORK, true, tag));

        //
        // Выполняем запрос
        //

        disposable = engine.executeSingle(this, getDialogsCmd).subscribe(new BiConsumer<DialogsHistory, Throwable>() {
            @Override
            public void accept(DialogsHistory h, Throwable error) throws Exception {
                // Only the error argument decides the outcome; h is never read.
                if (error == null) {
                    setResult(null);
                } else {
                    setResultError(error);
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
        sb.append("TaskLoadMoreViaNetwork{");
        sb.append("mSince=").append(sinceWeight);
        sb.append(", mLimit=").append(limit);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
