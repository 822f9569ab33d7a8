/*
 * Matches server messages to stored ones, then gives unmatched messages a fresh local id and a
 * weight equal to their server id. Every message is stamped with the phase.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.match.MsgMatcher
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg

/**
 * Makes messages from the server ready to be stored: [MsgMatcher] finds the stored copy (by server
 * id, or by random id for one still being sent from here), whose local id and weight it keeps, so it
 * replaces the stored copy in place; a new one gets a new local id and the weight of its server id.
 */
object MsgPrepareUtils {

    /**
     * Each copy's localId is reset to 0, so a 0 left after matching marks a message with no stored
     * counterpart.
     */
    fun prepare(env: ImEnvironment, msgs: List<Msg>, phase: Int): List<Msg> =
        MsgMatcher.matchMsgs(env, msgs.map { it.copy().apply { localId = 0 } }).onEach {
            if (it.localId == 0) {
                it.localId = env.storageManager.systemStorage.generateId()
                // A new message with server id 1234 gets Weight(1234).
                it.weight = Weight(it.vkId.toLong())
            }
            it.phaseId = phase
        }
}
