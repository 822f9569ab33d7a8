/*
 * execute completes at once, and onSuccess stores hasHistoryBefore on the state's history. It then
 * calls invalidateAll with this task as the origin, so the reload sees the updated flag.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.Weight;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

/**
 * The cached history changed from lastId on: the shown list is read again from the cache.
 */
class TaskInvalidateHistoryViaCache extends UiQueueTask<Void> {

    @NonNull
    private final DialogsListPresenter presenter;
    @NonNull
    private final Weight lastId;
    private final int weight;
    /**
     * Copied into state.history just before the reload starts.
     */
    private final boolean hasHistoryBefore;

    TaskInvalidateHistoryViaCache(@NonNull DialogsListPresenter presenter, @NonNull Weight lastId, int weight, boolean hasHistoryBefore) {
        this.presenter = presenter;
        this.lastId = lastId;
        this.weight = weight;
        this.hasHistoryBefore = hasHistoryBefore;
    }

    @Override
    protected void execute() {
        setResult(null);
    }

    @Override
    protected void onSuccess(Void result) {
        presenter.getState().history.hasHistoryBefore = hasHistoryBefore;
        presenter.invalidateAll(this);
    }
}
