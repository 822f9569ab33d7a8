/*
 * Merges one batch of server messages for a single dialog into local storage and records which
 * weight and vkId ranges are known to be contiguous. The Builder collects the dialog id, anchor
 * vkId, message list, edge flags and load-direction flags, and init validates them. doExecute
 * takes one of two paths. With an empty list, it records ranges around the anchor and marks
 * emptiness. Otherwise it sorts the messages, prepares them, sets edge flags, records ranges and
 * saves them, all inside one storage transaction.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty

class MsgHistoryFromServerMergeTask private constructor(builder: Builder) : MergeTask<List<Msg>>() {

    /**
     * Orders elements by Msg.vkId in ascending order, using Integer.compare so large ids cannot
     * overflow as subtraction would.
     */
    private class MessageIdComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            val value1 = (o1 as Msg).vkId
            val value2 = (o2 as Msg).vkId

            return Integer.compare(value1, value2)
        }
    }

    class Builder {
        val dialogId: Int
            get() = _dialogId

        private var _dialogId: Int = 0

        val anchorMsgVkId: Int
            get() = _anchorMsgVkId

        /**
         * Stays -1 until setSingleMsg or setMsgList supplies an anchor; init checks it with
         * Validation.isValidMsgVkId.
         */
        private var _anchorMsgVkId: Int = -1

        val msgList: List<Msg>
            get() = _msgList

        private var _msgList: List<Msg> = ArrayList(0)

        val lastFlag: Boolean?
            get() = _lastFlag

        private var _lastFlag: Boolean? = null

        val firstFlag: Boolean?
            get() = _firstFlag

        val isLoadAfter: Boolean
            get() = _loadAfter

        val isLoadBefore: Boolean
            get() = _loadBefore

        private var _firstFlag: Boolean? = null

        private var _loadAfter: Boolean = false
        private var _loadBefore: Boolean = false

        fun setDialogId(dialogId: Int): Builder {
            _dialogId = dialogId
            return this
        }

        /**
         * A lone message acts as its own anchor.
         */
        fun setSingleMsg(msg: Msg): Builder {
            _msgList = listOf(msg)
            _anchorMsgVkId = msg.vkId
            return this
        }

        fun setFirstFlag(flag: Boolean?): Builder {
            _firstFlag = flag
            return this
        }

        fun setMsgList(msgList: List<Msg>, anchorMsgVkId: Int): Builder {
            _msgList = msgList
            _anchorMsgVkId = anchorMsgVkId
            return this
        }

        fun setLoadBefore(loadBefore: Boolean): Builder {
            _loadBefore = loadBefore
            return this
        }

        fun setLoadAfter(loadAfter: Boolean): Builder {
            _loadAfter = loadAfter
            return this
        }

        fun build(): MsgHistoryFromServerMergeTask {
            return MsgHistoryFromServerMergeTask(this)
        }
    }

    /**
     * Builds a task for one message, taking the dialog from the message and leaving every flag at
     * its Builder default.
     */
    constructor(msg: Msg) : this(Builder()
            .setDialogId(msg.dialogId)
            .setSingleMsg(msg))

    private val dialogId: Int
    private val anchorMsgVkId: Int
    private val msgList: List<Msg>
    private val firstFlag: Boolean?
    private val lastFlag: Boolean?
    private val loadBefore: Boolean
    private val loadAfter: Boolean

    /**
     * Rejects bad dialog or anchor ids, messages without a server vkId, and messages from another
     * dialog by throwing IllegalArgumentException, so doExecute can assume a valid, single-dialog
     * list.
     */
    init {
        if (!Validation.isValidDialogId(builder.dialogId)) {
            throw IllegalArgumentException("Illegal dialogId value: " + builder.dialogId)
        }
        if (!Validation.isValidMsgVkId(builder.anchorMsgVkId)) {
            throw IllegalArgumentException("Illegal anchorMsgVkId value: " + builder.anchorMsgVkId)
        }
        if (builder.msgList.any { it.hasNoVkId() }) {
            throw IllegalArgumentException("Illegal msgList value (contains local messages): " + builder.msgList)
        }
        if (builder.msgList.any { it.dialogId != builder.dialogId }) {
            throw IllegalArgumentException("Illegal msgList value (contains messages from different dialogs): " + builder.msgList)
        }

        dialogId = builder.dialogId
        anchorMsgVkId = builder.anchorMsgVkId
        msgList = builder.msgList
        firstFlag = builder.firstFlag
        lastFlag = builder.lastFlag
        loadBefore = builder.isLoadBefore
        loadAfter = builder.isLoadAfter
    }

    override fun doExecute(environment: ImEnvironment): List<Msg> {
        try {
            return if (msgList.isEmpty()) {
                mergeIntoEmptyHistory(environment)
            } else {
                mergeIntoNonEmptyHistory(environment)
            }
        } catch (e: Exception) {
            environment.config.crashLogger.logException(RuntimeException("MsgHistoryFromServerMerge failure!", e))
            throw e
        }
    }

    private fun updateHistoryRange(environment: ImEnvironment, dialogId: Int, from: Int, to: Int) {
        environment.storageManager.msgsStorage.setHistoryRange(dialogId, from, to)
    }

    private fun updateWeights(environment: ImEnvironment, dialogId: Int, fromWeight: Weight, toWeight: Weight) {
        // Delegates the weight span fromWeight..toWeight to setSpaces, passing false for both
        // trailing arguments.
        environment.storageManager.msgsStorage.setSpaces(dialogId, fromWeight, toWeight, false, false)
    }

    /**
     * Sets hasSpaceBefore on the first message and hasSpaceAfter on the last. For each edge, an
     * explicit flag wins, then a reached end (false), and only then the stored space info looked
     * up by weight. The caller passes loadBefore and loadAfter as firstReached and lastReached.
     */
    private fun applyEdgeFlags(
            environment: ImEnvironment,
            dialogId: Int,
            list: List<Msg>,
            firstMsgFlag: Boolean?,
            lastMsgFlag: Boolean?,
            firstReached: Boolean,
            lastReached: Boolean) {
        val firstMsg = list.first()
        val lastMsg = list.last()
        val lookupFirst = firstMsgFlag == null && !firstReached
        val lookupLast = lastMsgFlag == null && !lastReached
        val needsLookup = lookupFirst || lookupLast
        val spaceBefore: Boolean
        val spaceAfter: Boolean
        if (needsLookup) {
            // With one message, first and last are the same object, so a single findSpaceInfo call
            // covers both sides when both need a lookup.
            if (list.size == 1) {
                val weight = firstMsg.weight
                if (lookupFirst && lookupLast) {
                    val spaceInfo = SpaceUtils.findSpaceInfo(environment, dialogId, weight)
                    spaceBefore = spaceInfo.before
                    spaceAfter = spaceInfo.after
                } else if (!lookupFirst) {
                    spaceAfter = if (lookupLast) SpaceUtils.findSpaceInfoAfter(environment, dialogId, weight) else true
                    // These true defaults are never read: an edge that skipped lookup has a
                    // non-null flag or a reached end, and that decides its value below.
                    spaceBefore = true
                } else {
                    spaceBefore = SpaceUtils.findSpaceInfoBefore(environment, dialogId, weight)
                    spaceAfter = true
                }
            } else {
                spaceBefore = if (lookupFirst) SpaceUtils.findSpaceInfoBefore(environment, dialogId, firstMsg.weight) else true
                spaceAfter = if (lookupLast) SpaceUtils.findSpaceInfoAfter(environment, dialogId, lastMsg.weight) else true
            }
        } else {
            spaceAfter = true
            spaceBefore = true
        }
        // Example: flag null and firstReached true gives false. Flag null, not reached, and the
        // lookup returned true gives true.
        val firstValue = firstMsgFlag ?: if (firstReached) false else spaceBefore
        firstMsg.hasSpaceBefore = firstValue
        val lastValue = lastMsgFlag ?: if (lastReached) false else spaceAfter
        lastMsg.hasSpaceAfter = lastValue
    }

    private fun notifyHistoryEmpty(environment: ImEnvironment, dialogId: Int, empty: Boolean, phase: Int) {
        environment.storageManager.msgsStorage.setHistoryEmpty(MsgHistoryOnServerIsEmpty(dialogId, empty, phase))
    }

    private fun storeMessages(environment: ImEnvironment, list: List<Msg>) {
        environment.storageManager.msgsStorage.saveMessages(list)
    }

    /**
     * Runs when the server returned nothing around the anchor, so only ranges are recorded and no
     * message is stored.
     */
    private fun mergeIntoEmptyHistory(environment: ImEnvironment): List<Msg> {
        environment.storageManager.runInTransaction {
            val phase = it.systemStorage.getPhase()
            val histTotal = it.msgsStorage.findHistoryEntry(anchorMsgVkId)
            val historyAroundMsgs = it.msgsStorage.findNearest(dialogId, anchorMsgVkId)

            if (loadBefore) {
                val fromWeight = Weight.min()
                // Range end falls back from the anchor's stored history entry, to the second
                // message found by findNearest, to Weight.max().
                val toWeight = histTotal?.weight ?: historyAroundMsgs.second?.weight ?: Weight.max()
                updateWeights(environment, dialogId, fromWeight, toWeight)
                updateHistoryRange(environment, dialogId, 1, anchorMsgVkId)
            }

            if (loadAfter) {
                // Range start falls back from the anchor's history entry, to the first message
                // found by findNearest, to Weight.min().
                val fromWeight = histTotal?.weight ?: historyAroundMsgs.first?.weight ?: Weight.min()
                val toWeight = Weight.max()
                updateWeights(environment, dialogId, fromWeight, toWeight)
                updateHistoryRange(environment, dialogId, anchorMsgVkId, Int.MAX_VALUE)
            }

            // History is marked empty only when both directions were loaded and both came back
            // with nothing.
            notifyHistoryEmpty(environment, dialogId, loadBefore && loadAfter, phase)
        }
        return emptyList()
    }

    private fun mergeIntoNonEmptyHistory(environment: ImEnvironment): List<Msg> {
        // Process messages in ascending vkId order
        val msgListSorted = msgList.sortedWith(MessageIdComparator())
        return environment.storageManager.runInTransaction {

            val phase = it.systemStorage.getPhase()
            // The prepared list, not the raw input, is what gets flagged, stored and returned.
            val list = MsgPrepareUtils.prepare(environment, msgListSorted, phase)
            // Edge flags must be set before saving so the stored first and last messages carry
            // them.
            applyEdgeFlags(environment, dialogId, list, firstFlag, lastFlag, loadBefore, loadAfter)

            val firstWeight = Weight(list.first())
            val lastWeight = Weight(list.last())
            val firstVkId = list.first().vkId
            val lastVkId = list.last().vkId

            // Two or more consecutive server messages prove the span between them has no gap; a
            // single message forms no span of its own.
            if (list.size > 1) {
                updateWeights(environment, dialogId, firstWeight, lastWeight)
                updateHistoryRange(environment, dialogId, firstVkId, lastVkId)
            }
            // Loading backwards with this as the oldest batch means nothing precedes it. Example:
            // firstVkId 100 marks vkIds 1..99 and weights from Weight.min() to the first message.
            if (loadBefore) {
                updateWeights(environment, dialogId, Weight.min(), firstWeight)
                updateHistoryRange(environment, dialogId, 1, firstVkId - 1)
            }
            // Symmetrically, nothing follows the last message, so everything from lastVkId + 1
            // upward is marked as known.
            if (loadAfter) {
                updateWeights(environment, dialogId, lastWeight, Weight.max())
                updateHistoryRange(environment, dialogId, lastVkId + 1, Integer.MAX_VALUE)
            }

            // Saved in the same transaction as the ranges, so both are committed together.
            storeMessages(environment, list)

            notifyHistoryEmpty(environment, dialogId, false, phase)
            list
        }
    }
}
