/*
 * Updates a message's listened flag in storage by server id and reports a message update keyed by
 * the local id. onChanges resolves that local id itself, so the update is reported only when
 * storage already knows the message.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;

public final class MsgIsListenedChangeLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final int peerId;
    private final int msgId;
    private final boolean listened;

    public MsgIsListenedChangeLpTask(ImEnvironment env, int peerId,
            int msgId, boolean listened) {
        this.env = env;
        this.peerId = peerId;
        this.msgId = msgId;
        this.listened = listened;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        Integer cmId = env.getStorageManager().getMsgsStorage().getLocalIdByVkId(msgId);
        // A null result means no stored message maps to msgId, so no update is added.
        if (cmId != null) {
            changes.addMsgUpdate(peerId, cmId.intValue());
        }
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        env.getStorageManager().getMsgsStorage().setListenedByVkId(msgId, listened);
    }
}
