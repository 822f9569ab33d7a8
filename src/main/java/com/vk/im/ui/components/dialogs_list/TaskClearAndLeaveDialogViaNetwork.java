/*
 * UI queue task that leaves one dialog and, when asked, clears its history, running both engine
 * commands in that order on a shared background executor. The outcome comes back through setResult
 * or setResultError. On success it hides progress and calls finishTask on the presenter. On
 * failure it logs, hides progress and shows the error without finishing the task. Cancelling
 * interrupts the background future if it has been created.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsLeaveCmd;
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.common.ImExecutors;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

class TaskClearAndLeaveDialogViaNetwork extends UiQueueTask<Void> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskClearAndLeaveDialogViaNetwork.class);

    @NonNull
    private final DialogsListPresenter presenter;

    /**
     * Stays null until execute submits the work, so a cancel before that has nothing to interrupt.
     */
    @Nullable
    private Future<?> future;
    @NonNull private final int dialogId;
    /**
     * The default is always overwritten by the constructor argument.
     */
    private boolean clearHistory = true;

    public TaskClearAndLeaveDialogViaNetwork(@NonNull DialogsListPresenter presenter, boolean clearHistory, int dialogId) {
        this.presenter = presenter;
        this.dialogId = dialogId;
        this.clearHistory = clearHistory;
        this.future = null;
    }

    /**
     * If the leave command throws, the history is not cleared and the exception reaches
     * setResultError.
     */
    private void leaveDialog(ImEngine engine, int dialogId, Object extra) throws Exception {
        // Покидаем диалог
        engine.submit(this, new DialogsLeaveCmd(dialogId, false, extra));

        if (!clearHistory) {
            return;
        }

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
            view.showError(throwable);
        }
    }

    @Override
    protected void onCancel() {
        final Future<?> future = this.future;
        if (future != null) {
            // Passing true interrupts a running thread, but commands that already completed are
            // not undone.
            future.cancel(true);
        }
    }

    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        // Engine and log tag are read on the calling thread before the work moves to the executor.
        final Object extra = presenter.getLogTag();
        future =
                ImExecutors
                        .getExecutor()
                        .submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    leaveDialog(engine, dialogId, extra);
                                    // Void task, so null is the only result; it is set only after
                                    // every submitted command returned.
                                    setResult(null);
                                } catch (Exception e) {
                                    setResultError(e);
                                }
                            }
                        });
    }

    @Override
    public String toString() {
        return "TaskClearAndLeaveDialogViaNetwork{" +
                "mDialogId=" + dialogId +
                "} " + super.toString();
    }
}
