/*
 * Deletes a range of messages by server id once entity info loads, and marks the whole cache as
 * invalidated instead of listing individual message updates.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask;
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs;

public final class MsgDeleteTillLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int fromMsgId;
    private final int tillMsgId;

    public MsgDeleteTillLpTask(ImEnvironment env, int fromMsgId, int tillMsgId) {
        this.env = env;
        this.fromMsgId = fromMsgId;
        this.tillMsgId = tillMsgId;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        changes.setCacheInvalidated(true);
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // The range runs from fromMsgId to tillMsgId with 0 as the middle argument of
        // forVkIdRange, and false is passed as the merge task's second argument.
        new MsgDeleteMergeTask(MsgRangeArgs.forVkIdRange(fromMsgId, 0, tillMsgId), false)
                .execute(env);
    }
}
