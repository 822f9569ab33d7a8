/*
 * Reads a page of a dialog's message history from local storage and turns it into a MsgHistory
 * with gap flags for each side. load runs every storage read inside one transaction, collects them
 * into a CacheInfo snapshot, and only then builds the result outside it. The load mode picks an
 * anchor weight and a page shape. The page is then trimmed to the gap-free run of entries around
 * the anchor, and the entries just outside the page decide whether its edges are known to touch
 * the neighbouring history. Entries whose own phase or message phase differs from the storage
 * phase are queued for a server refresh.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Order
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory

object MsgHistoryGetCmdCacheHelper {

    private val logger: ImLogger = ImLoggerFactory.getLoggerByName("ImMsgHistory")

    fun load(env: ImEnvironment, args: MsgHistoryGetArgs): MsgHistory {
        // Building the snapshot inside one transaction keeps the page, its neighbours, the message
        // bodies and the phase consistent with each other, and createMsgHistory then needs no
        // storage access.
        val cacheInfo = env.storageManager.runInTransaction {
            buildCacheInfo(env, args)
        }
        return createMsgHistory(cacheInfo, args.orderBy)
    }

    private fun buildCacheInfo(env: ImEnvironment, args: MsgHistoryGetArgs): CacheInfo {
        val serverIsEmpty = loadServerIsEmpty(env, args.dialogId)
        val historyInfo = loadHistoryByMode(env, args.dialogId, args.mode, args.limit)
        val history = historyInfo.list
        val anchor = historyInfo.anchor
        // Neighbours are looked up only for a non-empty page. For an empty one both stay null, and
        // createMsgHistory takes its empty path before reading them.
        val entryBefore = if (history.isEmpty()) null else loadNeighborEntry(env, args.dialogId, history.first().weight, Direction.BEFORE)
        val entryAfter = if (history.isEmpty()) null else loadNeighborEntry(env, args.dialogId, history.last().weight, Direction.AFTER)
        val localIds = IntArrayList().apply { ensureCapacity(history.size); history.forEach { add(it.localId) } }
        val msgById = loadMsgsById(env, localIds)
        // The phase is read last and is later compared with each entry's and message's phase to
        // decide what needs a refresh.
        val phase = env.storageManager.systemStorage.getPhase()
        return CacheInfo(serverIsEmpty, history, entryBefore, entryAfter, anchor, msgById, phase)
    }

    private fun loadMsgsById(env: ImEnvironment, ids: IntCollection): SparseArray<Msg> {
        return env.storageManager.msgsStorage.getByLocalIds(ids)
    }

    private fun loadServerIsEmpty(env: ImEnvironment, dialogId: Int): MsgHistoryOnServerIsEmpty? {
        return env.storageManager.msgsStorage.onServerIsEmpty(dialogId)
    }

    /**
     * A local id with no stored message falls back to Weight.max(), which makes loadHistoryAround
     * load the newest page instead.
     */
    private fun loadWeight(env: ImEnvironment, msgId: Int): Weight {
        return env.storageManager.msgsStorage.getByLocalId(msgId)?.weight ?: Weight.max()
    }

    /**
     * Prefers the exact history entry. Otherwise it takes a nearest neighbour only if that
     * neighbour records no gap toward the requested position, checking the earlier one first. It
     * falls back to Weight.max() when both sides have a gap or are missing.
     */
    private fun loadWeightClosest(env: ImEnvironment, dialogId: Int, msgId: Int): Weight {
        val msgStorage = env.storageManager.msgsStorage
        val historyEntry = msgStorage.findHistoryEntry(msgId)
        if (historyEntry != null) return historyEntry.weight
        val (before, after) = msgStorage.findNearest(dialogId, msgId)
        return when {
            before != null && !before.hasSpaceAfter -> before.weight
            after != null && !after.hasSpaceBefore -> after.weight
            else -> Weight.max()
        }
    }

    /**
     * Each mode maps to an anchor weight and a page shape: a fixed weight and direction, a window
     * around a message, the newest messages, or the dialog's read position.
     */
    private fun loadHistoryByMode(env: ImEnvironment, dialogId: Int, mode: MsgHistoryLoadModeBase, count: Int): HistoryInfo {
        return when (mode) {
            is MsgHistoryLoadModeSinceWeight -> loadHistoryPage(env, dialogId, mode.weight, mode.direction, count)
            is MsgHistoryLoadAroundMsgMode -> when (mode.msgIdType) {
                MsgIdType.LOCAL_ID -> loadHistoryByMsgId(env, dialogId, mode.msgId, count)
                MsgIdType.VK_ID -> loadHistoryByMsgIdAt(env, dialogId, mode.msgId, count)
            }
            is MsgHistoryLoadLatestMode -> loadHistoryPage(env, dialogId, Weight.max(), Direction.BEFORE, count)
            is MsgHistoryLoadMode -> loadHistoryFromDialog(env, dialogId, count)
        }
    }

    /**
     * Splits count around the anchor. The earlier side asks for half and at least one entry, and
     * the later side takes whatever the earlier side left unused. For count 20 with only 4 entries
     * before, the after page asks for 16. For count 1, the after page asks for 0 and returns empty
     * at once. The extreme weights skip the split and read one side only.
     */
    private fun loadHistoryAround(env: ImEnvironment, dialogId: Int, anchor: Weight, count: Int): HistoryInfo {
        if (count == 0) return HistoryInfo(ArrayList(0), anchor)
        if (anchor.isMax()) return loadHistoryPage(env, dialogId, anchor, Direction.BEFORE, count)
        if (anchor.isMin()) return loadHistoryPage(env, dialogId, anchor, Direction.AFTER, count)
        val countBefore = Math.max(1, count / 2)
        val before = loadHistoryPage(env, dialogId, anchor, Direction.BEFORE, countBefore).list
        val countAfter = (count - before.size)
        var after = loadHistoryPage(env, dialogId, anchor, Direction.AFTER, countAfter).list
        // When the same entry ends the before page and starts the after page, it is dropped from
        // the after page so each localId appears once; the result is then one entry short of
        // count.
        if (before.isNotEmpty() && after.isNotEmpty() && before.last().localId == after.first().localId) {
            after = after.subList(1, after.size)
        }
        val list: MutableList<MsgHistoryEntryStorageModel> = when {
            before.isNotEmpty() && after.isNotEmpty() -> ArrayList<MsgHistoryEntryStorageModel>(before.size + after.size).apply {
                addAll(before)
                addAll(after)
            }
            before.isNotEmpty() -> before
            after.isNotEmpty() -> after
            else -> ArrayList(0)
        }
        return HistoryInfo(list, anchor)
    }

    /**
     * The returned anchor is always from, even for an empty page. BEFORE pages are reversed so
     * that both directions come back in the same order, which findIndexByWeight and the head and
     * tail scans rely on.
     */
    private fun loadHistoryPage(env: ImEnvironment, dialogId: Int, from: Weight, dir: Direction, count: Int): HistoryInfo {
        if (count == 0) return HistoryInfo(ArrayList(0), from)
        val history = env.storageManager.msgsStorage.getHistory(dialogId, from, dir, count).toMutableList()
        if (dir == Direction.BEFORE) {
            history.reverse()
        }
        return HistoryInfo(history, from)
    }

    private fun loadNeighborEntry(env: ImEnvironment, dialogId: Int, from: Weight, dir: Direction): MsgHistoryEntryStorageModel? {
        // In storage order the page starts at the given entry itself, so index 1 is its real
        // neighbour. It is null when there is none.
        return loadHistoryPage(env, dialogId, from, dir, 2).list
                .let { if (dir == Direction.BEFORE) it.asReversed() else it }
                .getOrNull(1)
    }

    /**
     * When the cache knows the server history is empty, all four flags are false, meaning nothing
     * more exists on either side. Otherwise all are true, reporting that more history may exist on
     * both sides.
     */
    private fun emptyMsgHistory(inSurroundInCache: Boolean): MsgHistory {
        val mode = !inSurroundInCache
        return MsgHistory().apply {
            hasHistoryBeforeCached = mode
            hasHistoryBefore = mode
            hasHistoryAfterCached = mode
            hasHistoryAfter = mode
        }
    }

    private fun createMsgHistory(info: CacheInfo, order: Order): MsgHistory {
        val history = info.history
        if (history.isEmpty()) {
            // The empty-server marker counts only when it says empty and was written in the
            // current phase. A missing marker, or one from another phase, yields false.
            val inSurroundInCache = info.serverIsEmpty?.let {
                it.isOnServerEmpty && it.phase == info.phase
            } ?: false
            return emptyMsgHistory(inSurroundInCache)
        }
        val trimmedHistory = trimHistoryEntries(info)
        if (trimmedHistory.isEmpty()) return emptyMsgHistory(false)
        val msgs = ArrayList<Msg>(trimmedHistory.size)
        val refreshOnServer = IntArraySet()
        // Entries whose message body is missing are skipped, so msgs can be shorter than
        // trimmedHistory. An entry is queued for refresh when its own phase or its message's phase
        // differs from the current one.
        trimmedHistory.asSequence()
                .filter { info.msg[it.localId] != null }
                .forEach { hem ->
                    val msg = info.msg[hem.localId]
                    msgs += msg!!
                    if (hem.phase != info.phase || msg.phaseId != info.phase) {
                        refreshOnServer.add(hem.localId)
                    }
                }
        // Only msgs is reversed for DESC. trimmedHistory keeps its order, so firstEntry and
        // lastEntry below still name the same edges.
        if (order == Order.DESC) {
            msgs.reverse()
        }
        val firstEntry = trimmedHistory.first()
        val lastEntry = trimmedHistory.last()
        // The first edge counts as joined only when neither the first entry nor the entry before
        // the page records a gap between them. A missing neighbour gives false.
        val inSurroundForBefore = !firstEntry.hasSpaceBefore && info.historyEntryBefore?.let { !it.hasSpaceAfter } ?: false
        // This flag is false in exactly one case: the first entry claims no gap, belongs to the
        // current phase, and no earlier entry exists. Every other combination, including any
        // joined edge, gives true.
        val inSurroundForBeforeTrust = inSurroundForBefore
                || !(!firstEntry.hasSpaceBefore && firstEntry.phase == info.phase && info.historyEntryBefore == null)
        // Same rules as the two flags above, mirrored for the last entry and the entry after the
        // page.
        val inSurroundForAfter = !lastEntry.hasSpaceAfter && info.historyEntryAfter?.let { !it.hasSpaceBefore } ?: false
        val inSurroundForAfterTrust = inSurroundForAfter
                || !(!lastEntry.hasSpaceAfter && lastEntry.phase == info.phase && info.historyEntryAfter == null)
        return MsgHistory(msgs, refreshOnServer, inSurroundForBefore, inSurroundForBeforeTrust, inSurroundForAfter, inSurroundForAfterTrust)
    }

    /**
     * Keeps only the run of entries around the anchor that has no gap inside it. When a side is
     * cut, the new edge entry is copied with its gap flag set, so createMsgHistory reports that
     * side as not joined. With no cut, the original list is returned unchanged.
     */
    private fun trimHistoryEntries(info: CacheInfo): MutableList<MsgHistoryEntryStorageModel> {
        val history = info.history
        // history is non-empty here, so this index is never negative.
        val mainEntryIndex = findIndexByWeight(history, info.historyAnchor)
        val startForward = findHeadIndex(history, info.msg, mainEntryIndex)
        val startBackward = findTailIndex(history, info.msg, mainEntryIndex)
        val isHead = startForward > 0
        val isTail = startBackward < history.lastIndex
        if (!isHead && !isTail) return history
        val sublist = ArrayList(history.subList(startForward, startBackward + 1))
        if (isHead && sublist.isNotEmpty()) {
            sublist[0] = sublist[0].copy(hasSpaceBefore = true)
        }
        if (isTail && sublist.isNotEmpty()) {
            val idx = sublist.lastIndex
            sublist[idx] = sublist[idx].copy(hasSpaceAfter = true)
        }
        return sublist
    }

    /**
     * Walks from the anchor toward index 0 and returns the first index of the gap-free run. An
     * entry with a gap before it is itself the head. An earlier entry with a gap after it puts the
     * head one step later: with the anchor at 4 and entry 2 flagged hasSpaceAfter, the result is
     * 3. Entries without a message body are logged and ignored.
     */
    private fun findHeadIndex(history: List<MsgHistoryEntryStorageModel>, msg: SparseArray<Msg>, startIndex: Int): Int {
        for (i in startIndex downTo 0) {
            val entry = history[i]
            if (!msg.containsKey(entry.localId)) {
                logger.error("Msg ${entry.localId} found in msghistory but not in msgs")
                continue
            }
            if (entry.hasSpaceBefore) return i
            // A gap after the anchor entry itself lies on the later side, so it is left to the
            // tail scan.
            if (entry.hasSpaceAfter && i != startIndex) return i + 1
        }
        return 0
    }

    /**
     * Mirror of findHeadIndex toward the last index. A gap after an entry ends the run there, a
     * gap before a later entry ends it one step earlier, and with no gap the run reaches the end.
     */
    private fun findTailIndex(history: List<MsgHistoryEntryStorageModel>, msg: SparseArray<Msg>, startIndex: Int): Int {
        var end = history.lastIndex
        for (i in startIndex until history.size) {
            val entry = history[i]
            if (!msg.containsKey(entry.localId)) {
                logger.error("Msg ${entry.localId} found in msghistory but not in msgs")
                continue
            }
            if (entry.hasSpaceAfter) return i
            if (entry.hasSpaceBefore && i != startIndex) return i - 1
        }
        return end
    }

    /**
     * Returns the index just before the first weight greater than the target, clamped to 0. For
     * weights 10, 20 and 30, target 25 gives 1, target 5 gives 0 and Weight.max() gives 2. An
     * empty list would give -1.
     */
    private fun findIndexByWeight(history: List<MsgHistoryEntryStorageModel>, weight: Weight): Int {
        for (i in history.indices) {
            val entry = history[i]
            if (entry.weight > weight) {
                return Math.max(0, i - 1)
            }
        }
        return history.size - 1
    }

    /**
     * Load history from dialog references
     * If has unread in dialog, then load from 'read_till'
     * If has no unread in dialog, then load last messages
     */
    private fun loadHistoryFromDialog(env: ImEnvironment, dialogId: Int, count: Int): HistoryInfo {
        // Without a cached dialog entry, an empty page anchored at Weight.max() is returned.
        val dialogCacheEntry = env.storageManager.dialogsStorage.entryStorageManager.getById(dialogId)
        if (dialogCacheEntry == null) return HistoryInfo(ArrayList(0), Weight.max())
        return if (dialogCacheEntry.countUnread > 0) {
            // The read position goes through loadWeightClosest, so a read-till message absent from
            // storage still anchors at a gap-free neighbour or falls back to the newest page.
            val localId = dialogCacheEntry.readTillInMsgVkId
            loadHistoryByMsgIdAt(env, dialogId, localId, count)
        } else {
            loadHistoryPage(env, dialogId, Weight.max(), Direction.BEFORE, count)
        }
    }

    private fun loadHistoryByMsgId(env: ImEnvironment, dialogId: Int, localId: Int, count: Int): HistoryInfo {
        val from = loadWeight(env, localId)
        return loadHistoryAround(env, dialogId, from, count)
    }

    private fun loadHistoryByMsgIdAt(env: ImEnvironment, dialogId: Int, localId: Int, count: Int): HistoryInfo {
        val from = loadWeightClosest(env, dialogId, localId)
        return loadHistoryAround(env, dialogId, from, count)
    }

    /**
     * Loads one page in a single direction from the exact weight of a local message, or from
     * Weight.max() when the message is missing.
     */
    private fun loadHistoryByMsgIdDirection(env: ImEnvironment, dialogId: Int, localId: Int, dir: Direction, count: Int): HistoryInfo {
        val from = loadWeight(env, localId)
        return loadHistoryPage(env, dialogId, from, dir, count)
    }

    /**
     * Same as above, but the start weight is resolved through loadWeightClosest.
     */
    private fun loadHistoryByMsgIdAtDirection(env: ImEnvironment, dialogId: Int, localId: Int, dir: Direction, count: Int): HistoryInfo {
        val from = loadWeightClosest(env, dialogId, localId)
        return loadHistoryPage(env, dialogId, from, dir, count)
    }

    /**
     * anchor is the weight the page was loaded around; trimHistoryEntries uses it to locate the
     * entry whose run is kept.
     */
    private data class HistoryInfo(val list: MutableList<MsgHistoryEntryStorageModel>, val anchor: Weight)

    /**
     * Snapshot of everything read in the transaction: the page, its two outside neighbours, the
     * message bodies keyed by local id, the empty-server marker and the phase at read time.
     */
    private data class CacheInfo(
            val serverIsEmpty: MsgHistoryOnServerIsEmpty?,
            val history: MutableList<MsgHistoryEntryStorageModel>,
            val historyEntryBefore: MsgHistoryEntryStorageModel?,
            val historyEntryAfter: MsgHistoryEntryStorageModel?,
            val historyAnchor: Weight,
            val msg: SparseArray<Msg>,
            val phase: Int
    )
}
