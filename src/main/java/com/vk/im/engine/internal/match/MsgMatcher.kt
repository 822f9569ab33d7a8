/*
 * Matches a batch of messages against stored ones and returns them in input order as the same
 * instances. Stored messages are fetched first by vkId. Messages with no vkId hit are then looked
 * up by randomId, limited to stored messages still pending sync. A message with a stored twin goes
 * through CommonSyncLogic.syncMsg. One without a twin gets its sender and profiles synced through
 * matchMsg. The two id buffers are thread-local scratch lists that each call clears before
 * filling.
 */
package com.vk.im.engine.internal.match

import com.vk.core.extensions.doesNotContain
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection

internal object MsgMatcher {
    /**
     * Every sync state except DONE, so the randomId lookup never returns a message that has
     * finished syncing.
     */
    private val pendingStates = MsgSyncState.values().filter { it != MsgSyncState.DONE }
    /**
     * One buffer per thread keeps calls on different threads apart; the starting capacity is 10.
     */
    private val vkIdsToRequest: IntCollection by threadLocal { IntArrayList(10) }
    private val randomIdsToRequest: IntCollection by threadLocal { IntArrayList(10) }

    fun matchMsg(env: ImEnvironment, msg: Msg): Msg {
        // The sender is set before syncing, so syncFrom sees the current member for outgoing
        // messages.
        if (msg.isOutgoing) msg.from = env.member
        if (msg is MsgFromUser) {
            CommonSyncLogic.syncProfiles(env, msg.profiles)
            CommonSyncLogic.syncFrom(env, msg.from)
        }
        return msg
    }

    fun mergeMsg(env: ImEnvironment, localMsg: Msg, storageMsg: Msg): Msg {
        CommonSyncLogic.syncMsg(env, localMsg, storageMsg)
        // The returned object is always the local message, never the stored one.
        return localMsg
    }

    fun matchMsgs(env: ImEnvironment, msgList: List<Msg>): List<Msg> {
        val storage = env.storageManager.msgsStorage

        vkIdsToRequest.clear()
        msgList.forEach {
            // Only positive vkIds are queried; zero or negative ones are skipped.
            if (it.vkId > 0) {
                vkIdsToRequest.add(it.vkId)
            }
        }
        val msgListByVkId = storage.getByVkIds(vkIdsToRequest)

        randomIdsToRequest.clear()
        msgList.forEach {
            // A message with vkId 5 and randomId 77 is left out here when storage already holds
            // vkId 5, so it cannot match a second row by randomId.
            if (it.randomId != 0 && msgListByVkId.doesNotContain(it.vkId)) {
                // проверяем что в базе еще нет загруженной с таким вкидом
                randomIdsToRequest.add(it.randomId)
            }
        }
        val msgListByRandomId = storage.getByRandomIds(randomIdsToRequest, pendingStates)

        val resultList = ArrayList<Msg>(msgList.size)
        msgList.forEach {
            // Не делаем матчинг по LocalId
            var storageMsg: Msg? = msgListByVkId.get(it.vkId)
            // A vkId hit takes priority; randomId is tried only when the vkId lookup found
            // nothing.
            if (storageMsg == null) {
                storageMsg = msgListByRandomId.get(it.randomId)
            }
            if (storageMsg == null) {
                matchMsg(env, it)
            } else {
                mergeMsg(env, it, storageMsg)
            }
            // Each input instance is added as it is; both branches above return that same
            // instance.
            resultList.add(it)
        }
        return resultList
    }
}
