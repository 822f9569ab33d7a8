/*
 * execute finishes at once with no result, so the work happens in onSuccess. There the member's
 * entry is removed from the state's composing lists, kept per dialog, and the view is redrawn only
 * if something changed.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.List;
import java.util.Map;

/**
 * Records that a member stopped composing in a dialog, on the UI side, without background work.
 */
class TaskInvalidateComposingEndFromEvent extends UiQueueTask<Void> {

    @NonNull
    private final DialogsListPresenter presenter;
    private final int dialogId;
    @NonNull
    private final MsgComposing msgComposing;

    TaskInvalidateComposingEndFromEvent(@NonNull DialogsListPresenter presenter, int dialogId, @NonNull MsgComposing msgComposing) {
        this.presenter = presenter;
        this.dialogId = dialogId;
        this.msgComposing = msgComposing;
    }

    @Override
    protected void execute() {
        setResult(null);
    }

    @Override
    protected void onSuccess(Void result) {
        final Map<Integer, List<MsgComposing>> composingMap = presenter.getState().getComposing();
        final List<MsgComposing> list = composingMap.get(dialogId);
        // When no list exists for the dialog or the entry is not in it, nothing changes and the
        // view is not redrawn.
        if (list != null && list.remove(msgComposing)) {
            if (list.isEmpty()) {
                // An emptied list is dropped, so a dialog with nobody composing has no key in the
                // map.
                composingMap.remove(dialogId);
            }
            presenter.updateView();
        }
    }
}
