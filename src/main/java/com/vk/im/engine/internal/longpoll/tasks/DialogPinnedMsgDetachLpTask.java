/*
 * Clears a dialog's pinned message after entity info loads and reports the dialog as updated only
 * when a pinned message was actually removed. The detached flag carries that result from
 * onInfoLoaded to onChanges, so onChanges sees it only if it runs after onInfoLoaded.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.internal.merge.dialogs.DialogMergeUtils;
import com.vk.im.engine.models.x.DialogPinnedMsgDetachLpEvent;

public final class DialogPinnedMsgDetachLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int dialogId;
    private boolean detached;

    public DialogPinnedMsgDetachLpTask(ImEnvironment env,
            DialogPinnedMsgDetachLpEvent event) {
        this.env = env;
        this.dialogId = event.getDialogId();
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        if (detached) {
            changes.addDialogUpdateId(dialogId);
        }
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // A dialog with no pinned message is left alone, which keeps detached false and the
        // changes empty.
        if (!DialogMergeUtils.INSTANCE.hasPinnedMsg(env, dialogId)) {
            return;
        }
        DialogMergeUtils.INSTANCE.setPinnedMsg(env, dialogId, null);

        detached = true;
    }
}
