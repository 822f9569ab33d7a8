/*
 * Marks one message, looked up by server id, as hidden in message storage after entity info loads,
 * and flags the cache as invalidated.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;

public final class MsgHiddenOnLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int msgId;

    public MsgHiddenOnLpTask(ImEnvironment env, int localId, int msgId) {
        this.env = env;
        this.msgId = msgId;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        changes.setCacheInvalidated(true);
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // The hidden flag is only ever set to true here; this task never clears it.
        env.getStorageManager().getMsgsStorage().setHiddenByVkId(msgId, true);
    }
}
