/*
 * Answers, for each message id of one MsgIdType, whether that message exists, and returns a
 * SparseBooleanArray keyed by those ids. onExecute picks a path by Source: CACHE asks only local
 * storage, and NETWORK asks only the server. ACTUAL trusts stored messages from the current sync
 * phase and sends the remaining ids down the network path. On that path, local ids are first
 * mapped to server ids, while server ids go straight to MessagesExistsApiCmd. IdChecker is the
 * visitor that splits ids into cached hits and missing ids for ACTUAL.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.vk.core.extensions.putAll
import com.vk.core.extensions.set
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesExistsApiCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf
import com.vk.im.engine.utils.collection.newIntArrayList

class MsgExistsCmd(
    private val type: MsgIdType,
    private val msgIds: IntCollection,
    private val source: Source,
    private val isAwaitNetwork: Boolean
) : BaseImEngineCmd<SparseBooleanArray>() {

    /**
     * Convenience form for a single id, wrapped in an int list.
     */
    constructor(type: MsgIdType, msgId: Int, source: Source, awaitNetwork: Boolean)
            : this(type, intListOf(msgId), source, awaitNetwork)

    override fun onExecute(env: ImEnvironment): SparseBooleanArray {
        // An empty id collection returns an empty result without touching storage or the network.
        if (msgIds.isEmpty()) {
            return SparseBooleanArray()
        }
        return when (source) {
            Source.ACTUAL -> {
                existsInCache(env, type, msgIds, isAwaitNetwork)
            }
            Source.CACHE -> {
                existsInStorage(env, type, msgIds)
            }
            Source.NETWORK -> {
                checkByType(env, type, msgIds, isAwaitNetwork)
            }
        }
    }

    /**
     * Ids whose message is stored with the current phase id are reported true without a request.
     * For example, with ids 1 and 2 where only 1 is stored under the current phase, 1 is set true,
     * while 2 is set false and added to missingIds. The network answer for 2 is then merged into
     * the result.
     */
    private fun existsInCache(env: ImEnvironment, type: MsgIdType, ids: IntCollection, awaitNetwork: Boolean): SparseBooleanArray {
        val existingIds: SparseArray<Msg> = when (type) {
            MsgIdType.LOCAL_ID -> {
                env.storageManager.msgsStorage.getByLocalIds(ids)
            }
            MsgIdType.VK_ID -> {
                env.storageManager.msgsStorage.getByVkIds(ids)
            }
        }
        // Phase id of the local data; messages saved under another phase count as missing.
        val currentPhaseId = env.storageManager.systemStorage.getPhase()
        val result = SparseBooleanArray(ids.size())
        // если нет данной версии (версия предв. не синхронизированного кэша) также будем проверять через сервер
        val missingIds = newIntArrayList()
        val idChecker = IdChecker(existingIds, currentPhaseId, result, missingIds)
        ids.forEach(idChecker)
        result.putAll(checkByType(env, type, missingIds, awaitNetwork))
        return result
    }

    /**
     * Reads existence flags straight from storage, with no network request and no phase check.
     */
    private fun existsInStorage(env: ImEnvironment, type: MsgIdType, ids: IntCollection): SparseBooleanArray {
        return when (type) {
            MsgIdType.LOCAL_ID -> {
                env.storageManager.msgsStorage.existsByLocalIds(ids)
            }
            MsgIdType.VK_ID -> {
                env.storageManager.msgsStorage.existsByVkIds(ids)
            }
        }
    }

    /**
     * Routes the network check: local ids must be mapped to server ids first, while server ids are
     * queried as they are.
     */
    private fun checkByType(env: ImEnvironment, type: MsgIdType, ids: IntCollection, awaitNetwork: Boolean): SparseBooleanArray {
        return when (type) {
            MsgIdType.LOCAL_ID -> {
                checkByLocalId(env, ids, awaitNetwork)
            }
            MsgIdType.VK_ID -> {
                checkOnServer(env, ids, awaitNetwork)
            }
        }
    }

    /**
     * Local ids whose stored message has no positive server id are treated as existing without a
     * request; the rest are looked up on the server by their vkId. For example, local 10 mapped to
     * 0 becomes true at once, and local 11 mapped to 500 takes the server's answer for 500.
     */
    private fun checkByLocalId(env: ImEnvironment, localIds: IntCollection, awaitNetwork: Boolean): SparseBooleanArray {
        val result = SparseBooleanArray(localIds.size())
        val localIdToVkId = env.storageManager.msgsStorage.getLocalIdToVkIdMap(localIds)
        val needCheckOnServerList = newIntArrayList()
        for (i in 0 until localIdToVkId.size()) {
            val localId = localIdToVkId.keyAt(i)
            val vkId = localIdToVkId.valueAt(i)
            if (vkId <= 0) {
                result[localId] = true
            } else {
                needCheckOnServerList.add(vkId)
            }
        }
        // Проверим msg на сервере
        val serverResult = env.apiManager.execute(MessagesExistsApiCmd(needCheckOnServerList, awaitNetwork))
        // This second pass copies the server answers back onto the local ids, and a vkId missing
        // from serverResult reads as false. Local ids absent from the storage map get no entry,
        // which SparseBooleanArray.get also reports as false.
        for (i in 0 until localIdToVkId.size()) {
            val vkId = localIdToVkId.valueAt(i)
            if (vkId > 0) {
                result[localIdToVkId.keyAt(i)] = serverResult.get(vkId)
            }
        }
        return result
    }

    private fun checkOnServer(env: ImEnvironment, ids: IntCollection, awaitNetwork: Boolean): SparseBooleanArray {
        return env.apiManager.execute(MessagesExistsApiCmd(ids, awaitNetwork))
    }

    /**
     * Equal when type, id collection, source and network flag all match; hashCode combines the
     * same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgExistsCmd) return false
        if (type != other.type) return false
        if (msgIds != other.msgIds) return false
        if (source != other.source) return false
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + msgIds.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (if (isAwaitNetwork) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MsgExistsCmd(type=$type, msgIds=$msgIds, source=$source, isAwaitNetwork=$isAwaitNetwork)"
    }

}

/**
 * Visitor over the requested ids that fills result and missingIds in one pass; it holds the
 * caller's collections and writes into them directly.
 */
private class IdChecker(
        private val msgs: SparseArray<Msg>,
        private val phaseId: Int,
        private val result: SparseBooleanArray,
        private val missingIds: IntArrayList
) : IntCollection.Visitor {

    override fun accept(id: Int) {
        val msg: Msg? = msgs[id]
        // A stored message from a different phase is treated like an absent one.
        val isExist = msg != null && msg.phaseId == phaseId
        if (isExist) {
            result[id] = true
        } else {
            result[id] = false
            missingIds.add(id)
        }
    }
}
