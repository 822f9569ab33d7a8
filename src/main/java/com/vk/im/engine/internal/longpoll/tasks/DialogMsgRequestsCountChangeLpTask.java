/*
 * Writes the received count of dialogs under the requests filter into dialog history storage once
 * entity info has loaded. It adds nothing to the long-poll changes.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel;
import com.vk.im.engine.models.dialogs.DialogsFilter;

/**
 * Stores the new count of message request dialogs.
 */

public final class DialogMsgRequestsCountChangeLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int count;

    public DialogMsgRequestsCountChangeLpTask(ImEnvironment env, int count) {
        this.env = env;
        this.count = count;
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // The count is stored together with the current phase read from system storage at the
        // moment of writing.
        DialogsCountStorageModel model = new DialogsCountStorageModel(DialogsFilter.REQUESTS,
                count, env.getStorageManager().getSystemStorage().getPhase());
        env.getStorageManager().getDialogsStorage().getHistoryStorageManager().putCount(model);
    }
}
