/*
 * Handles a member joining a dialog: it reports the dialog id as updated in the long-poll changes
 * and, once entity info has loaded, delegates the storage merge to DialogMemberAddMergeTask.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.internal.merge.dialogs.DialogMemberAddMergeTask;
import com.vk.im.engine.models.Member;

public final class DialogMemberAddLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int dialogId;
    private final Member member;
    private final boolean silent;

    public DialogMemberAddLpTask(ImEnvironment env, int dialogId, Member member,
            boolean silent) {
        this.env = env;
        this.dialogId = dialogId;
        this.member = member;
        this.silent = silent;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        // Only the dialog id is reported here; the member details reach storage through the merge
        // task.
        changes.addDialogUpdateId(dialogId);
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // The member and silent flag are passed through unchanged, and the merge works on storage
        // via env.
        new DialogMemberAddMergeTask(dialogId, member, silent)
                .execute(env);
    }
}
