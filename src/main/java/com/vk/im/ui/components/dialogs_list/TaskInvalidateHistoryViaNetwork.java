/*
 * execute sends one DialogsHistoryGetCmd to the network with the presenter's filter and log tag.
 * The returned history is dropped, because onSuccess reloads the list through invalidateAll.
 * Success and failure both clear pendingReset and stop the loading and refreshing indicators, and
 * failure also shows the error if a view exists. onCancel disposes the request.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;

/**
 * Loads the expired part of the dialogs list (or its top) from the server into the cache; the
 * list is then read again from the cache.
 */
class TaskInvalidateHistoryViaNetwork extends UiQueueTask<Void> {

    @NonNull
    private final DialogsListPresenter presenter;
    @NonNull
    private final HistoryLoadArgs args;
    @Nullable
    private Disposable disposable;

    TaskInvalidateHistoryViaNetwork(@NonNull DialogsListPresenter presenter, @NonNull HistoryLoadArgs args) {
        this.presenter = presenter;
        this.args = args;
    }

    @Override
    protected void execute() {
        // A count of 0 finishes at once and still reaches onSuccess, so the indicators are reset
        // and the list is reread.
        if (args.isEmpty()) {
            setResult(null);
            return;
        }
        final ImEngine engine = presenter.getImEngine();
        // Args from createEmpty carry no weight, so the load then starts at
        // Weight.getDefaultEnd().
        final Weight since = args.getWeight() != null ? args.getWeight() : Weight.getDefaultEnd();
        final DialogsHistoryGetCmd cmd = new DialogsHistoryGetCmd(new DialogsHistoryGetArgs(
                since, presenter.getFilter(), args.getCount(), Source.NETWORK, true, presenter.getLogTag()));
        disposable = engine.executeSingle(this, cmd).subscribe(
                (DialogsHistory history) -> setResult(null),
                this::setResultError);
    }

    @Override
    protected void onSuccess(Void result) {
        final State state = presenter.getState();
        state.pendingReset = false;
        presenter.notifyLoading(false);
        presenter.notifyRefreshing(false);
        presenter.invalidateAll(this);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        presenter.getState().pendingReset = false;
        presenter.notifyLoading(false);
        presenter.notifyRefreshing(false);
        final DialogsListVc vc = presenter.getVc();
        // With no view the error is not shown anywhere; the flags are still reset.
        if (vc != null) {
            vc.showError(throwable);
        }
    }

    @Override
    protected void onCancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
