/*
 * UI queue task that clears one dialog's message history through the engine on a shared background
 * executor, tagging the command with the presenter's log tag. On success it hides progress and
 * calls finishTask on the presenter. On failure it logs, hides progress and shows the error but
 * does not finish the task. Cancelling interrupts the future once execute has created it.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.common.ImExecutors;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

class TaskClearDialogViaNetwork extends UiQueueTask<Void> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskClearDialogViaNetwork.class);

    @NonNull
    private final DialogsListPresenter presenter;
    /**
     * Null until execute runs; onCancel checks for that before cancelling.
     */
    @Nullable
    private Future<?> future;
    @NonNull private final int dialogId;

    public TaskClearDialogViaNetwork(@NonNull DialogsListPresenter presenter, @NonNull int dialogId) {
        this.presenter = presenter;
        this.dialogId = dialogId;
        this.future = null;
    }

    /**
     * Any exception from the engine propagates to the runnable, which turns it into
     * setResultError.
     */
    private void clearHistory(ImEngine engine, int dialogId, Object extra) throws Exception {
        // Очищаем историю сообщение в диалоге
        engine.submit(this, new MsgHistoryClearCmd(dialogId, false, extra));
    }

    @Override
    protected void onSuccess(Void result) {
        final DialogsListVc view = presenter.getView();
        if (view != null) {
            view.hideProgress();
        }
        presenter.finishTask(this);
    }

    @Override
    protected void onFailure(Throwable throwable) {
        logger.exception(throwable);

        final DialogsListVc view = presenter.getView();
        if (view != null) {
            view.hideProgress();
            // The error is shown only when a view is attached; without one it is just logged.
            view.showError(throwable);
        }
    }

    @Override
    protected void onCancel() {
        final Future<?> future = this.future;
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        // The log tag is captured before the background work and passed as the command's extra
        // argument.
        final Object extra = presenter.getLogTag();
        future =
                ImExecutors
                        .getExecutor()
                        .submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clearHistory(engine, dialogId, extra);
                                    // Set only when the clear command returned without throwing.
                                    setResult(null);
                                } catch (Exception e) {
                                    setResultError(e);
                                }
                            }
                        });
    }

    @Override
    public String toString() {
        return "TaskClearDialogViaNetwork{" +
                "mDialogId=" + dialogId +
                "} " + super.toString();
    }
}
