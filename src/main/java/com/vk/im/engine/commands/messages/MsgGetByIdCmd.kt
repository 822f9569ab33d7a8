/*
 * Loads messages by a collection of ids, which are local or server ids depending on type. The
 * source is the cache alone, the network alone, or the cache with a network request for entries
 * the cache lacks or holds from another phase. onExecute picks a loader by source, and each loader
 * returns a LoadResult that pairs the map to return with a map of changed messages. Cache reads
 * use one storage transaction that also reads the current history phase, and CacheLookupVisitor
 * checks every requested id against that phase. When the changed map is not empty, an update event
 * grouped by dialog is posted before the messages are returned.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.internal.merge.messages.MsgUpdateFromServerMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf
import com.vk.im.engine.utils.collection.toIntArrayList
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.events.OnMsgUpdateEvent

/**
 * Возвращает список сообщений по списку их _id или _vkId (глобальному или локальному, в зависимости от [type])
 * После загрузки сообщений в кеш будет отправлено изменение на шину.
 *
 * Гарантирует:
 * * Вернёт все найденные в кеше или в апи сообщения
 */
class MsgGetByIdCmd constructor(
    private val type: MsgIdType,
    private val msgIds: IntCollection,
    private val source: Source = Source.CACHE,
    private val isAwaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<EntityIntMap<Msg>>() {
    /**
     * This single-id form wraps the id in a one-element list, so equals and hashCode treat it like
     * the list form with that one id.
     */
    constructor(
        type: MsgIdType,
        msgId: Int,
        source: Source = Source.CACHE,
        isAwaitNetwork: Boolean = false,
        changerTag: Any? = null
    ) : this(type, intListOf(msgId), source, isAwaitNetwork, changerTag)

    /**
     * An empty id collection returns an empty map at once, with no transaction, API call or event.
     */
    override fun onExecute(env: ImEnvironment): EntityIntMap<Msg> {
        if (msgIds.isEmpty()) return EntityIntMap()
        val result = when (source) {
            Source.CACHE -> loadFromCache(env, type, msgIds)
            Source.NETWORK -> loadFromNetwork(env, type, msgIds, isAwaitNetwork)
            Source.ACTUAL -> loadFromCacheAndNetwork(env, type, msgIds, isAwaitNetwork)
        }
        // loadFromCache always returns a fresh empty changes map, so a Source.CACHE read never
        // posts an event; only results that passed through the network merge can trigger one.
        if (result.changes.cached.size() > 0) env.postEvent(this, OnMsgUpdateEvent(changerTag, byDialog(result.changes.cached.values())))
        return result.msgs
    }

    /**
     * The result map is presized to the requested count, and every requested id ends up either
     * stored in it or marked missed.
     */
    private fun loadFromCache(env: ImEnvironment, type: MsgIdType, ids: IntCollection): LoadResult {
        val cacheRaw = loadCacheRaw(env, type, ids)
        val msgs = EntityIntMap<Msg>(ids.size())
        ids.forEach(CacheLookupVisitor(cacheRaw, msgs))
        return LoadResult(msgs, EntityIntMap())
    }

    /**
     * The network is asked only when the cached map reports pending ids, and then only for the ids
     * collectMissedExpired returns. For example, with ids 1, 2 and 3, where 1 is cached in the
     * current phase, 2 is cached with an older phaseId and 3 is absent, the request covers 2 and
     * 3. The network results are merged into the cached map, but only the network changes are
     * reported.
     */
    private fun loadFromCacheAndNetwork(
        env: ImEnvironment,
        type: MsgIdType,
        ids: IntCollection,
        isAwaitNetwork: Boolean
    ): LoadResult {
        val cached = loadFromCache(env, type, ids)
        var network = LoadResult(EntityIntMap(), EntityIntMap())
        if (cached.msgs.hasPending()) {
            network = loadFromNetwork(env, type, cached.msgs.collectMissedExpired(), isAwaitNetwork)
        }
        val msgs = cached.msgs.also { it.mergeFrom(network.msgs) }
        return LoadResult(msgs, network.changes)
    }

    /**
     * The id type decides which server lookup is used, because the API here is queried by server
     * id only.
     */
    private fun loadFromNetwork(env: ImEnvironment, type: MsgIdType, ids: IntCollection, isAwaitNetwork: Boolean): LoadResult {
        return when (type) {
            MsgIdType.LOCAL_ID -> loadByNetworkByLocalId(env, ids, isAwaitNetwork)
            MsgIdType.VK_ID -> loadByNetworkByMsgId(env, ids, isAwaitNetwork)
        }
    }

    /**
     * MsgUpdateFromServerMergeTask stores the API messages and returns the merged copies. Both
     * maps are built from that same list and keyed by vkId.
     */
    private fun loadByNetworkByMsgId(env: ImEnvironment, ids: IntCollection, isAwaitNetwork: Boolean): LoadResult {
        val realMsgs = env.apiManager.execute(MessagesGetByIdApiCmd(ids, isAwaitNetwork, env.languageCode))
            .let { MsgUpdateFromServerMergeTask(it.values()).execute(env) }
        val msgsVkId = SparseArray<Msg>(realMsgs.size).apply { realMsgs.forEach { put(it.vkId, it) } }
        val changesVkId = SparseArray<Msg>(realMsgs.size).apply { realMsgs.forEach { put(it.vkId, it) } }
        return LoadResult(EntityIntMap(msgsVkId), EntityIntMap(changesVkId))
    }

    /**
     * Local ids are first resolved through storage, and only stored messages that have a vkId are
     * requested from the server. Ids not found in storage are never sent.
     */
    private fun loadByNetworkByLocalId(env: ImEnvironment, ids: IntCollection, isAwaitNetwork: Boolean): LoadResult {
        val cacheMsgs = env.storageManager.msgsStorage.getByLocalIds(ids).values()
        val vkIdMsgs = ArrayList<Msg>()
        cacheMsgs.forEach { if (it.hasNoVkId()) vkIdMsgs.add(it) }
        val realMsgVkIds = cacheMsgs
            .asSequence()
            .filter { !it.hasNoVkId() }
            .map { it.vkId }.toList().toIntArrayList()
        val realMsgs = env.apiManager.execute(MessagesGetByIdApiCmd(realMsgVkIds, isAwaitNetwork, env.languageCode))
            .let { MsgUpdateFromServerMergeTask(it.values()).execute(env) }

        val cacheLocalIds = SparseArray<Msg>(vkIdMsgs.size).apply { vkIdMsgs.forEach { put(it.localId, it) } }
        val realLocalIds = SparseArray<Msg>(realMsgs.size).apply { realMsgs.forEach { put(it.localId, it) } }
        // The server copies are put into a clone of the cached map, so a server copy replaces a
        // cached message with the same localId.
        val changesIds = cacheLocalIds.clone().apply { for (i in 0 until realLocalIds.size()) put(realLocalIds.keyAt(i), realLocalIds.valueAt(i)) }
        val msgIds = SparseArray<Msg>(realMsgs.size).apply { realMsgs.forEach { put(it.localId, it) } }
        return LoadResult(EntityIntMap(changesIds), EntityIntMap(msgIds))
    }

    /**
     * The messages and the phase are read in one transaction, so the expiry check compares against
     * the phase that was current when the messages were read.
     */
    private fun loadCacheRaw(env: ImEnvironment, type: MsgIdType, ids: IntCollection): CacheRawResult {
        return env.storageManager.runInTransaction {
            val msgs = when (type) {
                MsgIdType.LOCAL_ID -> it.msgsStorage.getByLocalIds(ids)
                MsgIdType.VK_ID -> it.msgsStorage.getByVkIds(ids)
            }
            val historyPhase = it.systemStorage.getPhase()
            CacheRawResult(msgs, historyPhase)
        }
    }

    /**
     * Equality covers all five constructor arguments. hashCode combines the same fields with the
     * usual multiplier of 31, so equal commands hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgGetByIdCmd) return false

        if (type != other.type) return false
        if (msgIds != other.msgIds) return false
        if (source != other.source) return false
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + msgIds.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (if (isAwaitNetwork) 1 else 0)
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MsgGetByIdCmd(type=$type, msgIds=$msgIds, source=$source, isAwaitNetwork=$isAwaitNetwork, changerTag=$changerTag)"
    }

    /** The messages' local ids by dialog, as the update event carries them. */
    private fun byDialog(msgs: List<Msg>): SparseArray<IntCollection> = SparseArray<IntCollection>().apply {
        // Each dialog's list is created on first use and then appended to. Local ids are collected
        // even when the command was given server ids.
        msgs.forEach { msg -> (get(msg.dialogId) as IntArrayList? ?: IntArrayList().also { put(msg.dialogId, it) }).add(msg.localId) }
    }

    /**
     * phase is the history phase read in the same transaction as msgs.
     */
    private data class CacheRawResult(
        val msgs: SparseArray<Msg>,
        val phase: Int
    )

    private data class LoadResult(
        val msgs: EntityIntMap<Msg>,
        val changes: EntityIntMap<Msg>
    ) {
        override fun toString(): String = "Result(msgs=$msgs, changes=$changes)"
    }

    // Missing ids are marked as missed, found ones are marked expired if their phase differs from the cache phase
    private class CacheLookupVisitor(private val raw: CacheRawResult, private val map: EntityIntMap<Msg>) : IntCollection.Visitor {
        /**
         * A message with a stale phase is still put into the map, so a cache-only caller receives
         * it even though it is marked expired.
         */
        override fun accept(it: Int) {
            val msg = raw.msgs.get(it)
            when {
                msg == null -> map.markMissed(it)
                else -> {
                    map.putValue(it, msg)
                    map.markExpiredIf(it, msg.phaseId != raw.phase)
                }
            }
        }

    }
}
