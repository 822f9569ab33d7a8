/*
 * Applies one composing-started event for a dialog to the presenter state with no background work.
 * execute finishes at once with a null result, so all the work happens in onSuccess. There the
 * event is added to or replaced in the dialog's composing list. The view is redrawn only when the
 * list changed, and the composing member's profile is requested if the state lacks it.
 */
package com.vk.im.ui.components.dialogs_list;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.log.ImLogger;
import com.vk.im.log.ImLoggerFactory;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TaskInvalidateComposingBeginViaEvent extends UiQueueTask<Void> {
    private static final ImLogger logger = ImLoggerFactory.getLogger(TaskInvalidateComposingBeginViaEvent.class);

    @NonNull
    private final DialogsListPresenter presenter;

    private final int dialogId;
    private final @NonNull MsgComposing msgComposing;

    public TaskInvalidateComposingBeginViaEvent(@NonNull DialogsListPresenter presenter,
                                                int dialogId,
                                                @NonNull MsgComposing msgComposing) {
        this.presenter = presenter;
        this.dialogId = dialogId;
        this.msgComposing = msgComposing;
    }

    @Override
    protected void onSuccess(Void result) {
        final State state = presenter.getState();
        final Map<Integer, List<MsgComposing>> composingMap = state.getComposing();
        final DialogsListVc view = presenter.getView();

        boolean invalidate = false;

        // With no list yet, one is created. An event not found by equals is appended. A found one
        // with a different type is removed and re-added at the end. The same type changes nothing
        // and skips the redraw. For example, a list holding A with type X and an event for A with
        // type Y leaves only the new event, at the end, and redraws.
        if (composingMap.containsKey(dialogId)) {
            List<MsgComposing> list = composingMap.get(dialogId);
            int index = list.indexOf(msgComposing);
            if (index < 0) {
                list.add(msgComposing);
                invalidate = true;
            } else {
                final MsgComposing existed = list.get(index);
                if (existed.getType() != msgComposing.getType()) {
                    list.remove(index);
                    list.add(msgComposing);
                    invalidate = true;
                }
            }
        } else {
            List<MsgComposing> list = new ArrayList<>();
            list.add(msgComposing);
            composingMap.put(dialogId, list);
            invalidate = true;
        }

        if (view != null && invalidate) {
            presenter.updateView();
        }

        // Runs whether or not anything changed, so a repeated event can still trigger the profile
        // load.
        if (state.profilesInfo.isMissing(msgComposing.getMember())) {
            presenter.loadMemberProfile(msgComposing.getMember());
        }
    }

    @Override
    protected void onFailure(Throwable throwable) {
        logger.exception(throwable);

        final DialogsListVc view = presenter.getView();
        if (view != null) {
            view.showError(throwable);

        }
    }

    @Override
    protected void execute() {
        setResult(null);
    }

    @Override
    public String toString() {
        return "TaskInvalidateComposingBeginViaEvent{" +
                "dialogId=" + dialogId +
                ", member=" + msgComposing +
                '}';
    }
}
