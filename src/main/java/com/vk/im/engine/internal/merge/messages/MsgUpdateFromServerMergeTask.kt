/*
 * Applies server updates to messages that already have server ids: in one transaction it prepares
 * them with the current phase, passes them to updateMessages, and returns the prepared list.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.messages.Msg

class MsgUpdateFromServerMergeTask(
        val msgList: List<Msg>) : MergeTask<List<Msg>>() {

    /**
     * Construction fails if any message lacks a vkId.
     */
    init {
        if (msgList.any { it.hasNoVkId() }) {
            throw IllegalArgumentException("All messages must be real")
        }
    }

    override fun doExecute(environment: ImEnvironment): List<Msg> {
        return environment.storageManager.runInTransaction {
            val phase = it.systemStorage.getPhase()
            val list = MsgPrepareUtils.prepare(environment, msgList, phase)
            it.msgsStorage.updateMessages(list)
            list
        }
    }
}
