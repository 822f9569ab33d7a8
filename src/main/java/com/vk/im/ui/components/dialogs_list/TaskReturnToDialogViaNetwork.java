/*
 * Runs a DialogsReturnCmd for one dialog id on the shared executor and then has the presenter
 * invalidate its whole list. execute() reads the engine and log tag on the UI thread and submits a
 * runnable that calls returnToDialog and reports setResult(null) or setResultError. onSuccess
 * hides progress and calls presenter.invalidateAll; onFailure logs the error, hides progress and
 * shows the error. onCancel cancels the submitted future.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsReturnCmd;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.common.ImExecutors;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

/**
 * Задача возврата в диалог через сеть
 */

class TaskReturnToDialogViaNetwork extends UiQueueTask<Void> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskReturnToDialogViaNetwork.class);

    @NonNull
    private final DialogsListPresenter presenter;

    @NonNull
    private final int dialogId;

    /**
     * Null until execute() submits the job, so a cancel before that does nothing.
     */
    @Nullable
    private Future<?> future;

    /**
     * Создает задачу
     * @param dialogId id диалога
     */

    public TaskReturnToDialogViaNetwork(@NonNull DialogsListPresenter presenter, @NonNull int dialogId) {
        this.presenter = presenter;
        this.dialogId = dialogId;

        future = null;
    }

    /**
     * Этот метод вызывается в worker-потоке
     */
    private void returnToDialog(ImEngine engine, int dialogId, Object tag) throws Exception {
        // Blocks the worker thread until the command finishes; any exception it throws reaches
        // setResultError in execute(). The false flag and the tag are passed through as given.
        engine.executeSync(this, new DialogsReturnCmd(dialogId, false, tag));
    }

    /**
     * Этот метод вызывается в UI-потоке после успешного выполнения
     */
    @Override
    protected void onSuccess(Void ignore) {
        final DialogsListVc vc = presenter.getVc();
        if (vc != null) {
            vc.hideProgress();
        }

        // Called even when no view is attached, so the presenter reloads its data either way.
        presenter.invalidateAll(this);
    }

    /**
     * Этот метод вызывается в UI-потоке после ошибки
     */
    @Override
    protected void onFailure(Throwable throwable) {
        logger.exception(throwable);

        final DialogsListVc vc = presenter.getVc();
        if (vc != null) {
            // Progress is hidden before the error is shown, and both happen only when a view is
            // attached; the log entry is written regardless.
            vc.hideProgress();
            vc.showError(throwable);
        }
    }

    /**
     * Этот метод вызывается в UI-потоке в момент отмены задачи
     */
    @Override
    protected void onCancel() {
        if (future != null) {
            // cancel(true) may interrupt the worker thread while the command runs.
            future.cancel(true);
        }
    }

    /**
     * Этот метод вызывается в UI-потоке
     */
    @Override
    protected void execute() {
        final ImEngine engine = presenter.getImEngine();
        final Object tag = presenter.getLogTag();

        //
        // Выполняем запрос
        //

        future = ImExecutors.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    returnToDialog(engine, dialogId, tag);
                    setResult(null);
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
        // Prints the dialog id, then appends the base class description for the log.
        final StringBuilder sb = new StringBuilder();
        sb.append("TaskReturnToDialogViaNetwork{");
        sb.append("mDialogId=").append(dialogId);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
