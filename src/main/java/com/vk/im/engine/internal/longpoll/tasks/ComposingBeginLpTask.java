/*
 * Turns a composing-begin event into member changes for one peer: text composing reports the given
 * user ids as invited members, and audio composing reports them as joined members.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.utils.collection.IntSet;

public final class ComposingBeginLpTask extends LongPollTask {
    private final int peerId;
    private final IntSet userIds;
    private final ComposingType composingType;

    public ComposingBeginLpTask(int peerId, IntSet userIds, int appId, ComposingType composingType) {
        this.peerId = peerId;
        this.userIds = userIds;
        this.composingType = composingType;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        // Any other composing type falls through both branches and adds nothing to the changes.
        if (composingType == ComposingType.TEXT) {
            changes.addInvitedMembers(peerId, userIds);
        } else if (composingType == ComposingType.AUDIO) {
            changes.addJoinedMembers(peerId, userIds);
        }
    }
}
