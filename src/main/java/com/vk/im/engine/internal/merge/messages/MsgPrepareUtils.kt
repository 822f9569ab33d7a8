package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg

/**
 * Makes messages from the server ready to be stored: one already stored (by server id, or by
 * random id for one sent from here) keeps its local id and weight, so it replaces the stored copy
 * in place; a new one gets a new local id and the weight of its server id.
 */
object MsgPrepareUtils {

    fun prepare(env: ImEnvironment, msgs: List<Msg>, phase: Int): List<Msg> {
        val storage = env.storageManager.msgsStorage
        val byVkId = storage.getByVkIds(msgs.map { it.vkId })
        val byRandomId = storage.getByRandomIds(msgs.map { it.randomId }).associateBy { it.randomId }
        return msgs.map { msg ->
            val stored = byVkId.get(msg.vkId) ?: byRandomId[msg.randomId]?.takeIf { it.dialogId == msg.dialogId }
            msg.copy().also {
                if (stored != null) {
                    it.localId = stored.localId
                    it.weight = stored.weight
                } else {
                    it.localId = env.storageManager.systemStorage.generateId()
                    it.weight = Weight(msg.vkId.toLong())
                }
                it.phaseId = phase
            }
        }
    }
}
