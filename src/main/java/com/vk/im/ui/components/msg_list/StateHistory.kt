/*
 * Holds the state of one dialog's message list: the loaded message window, the dialog entity,
 * profile info, adapter entries, scroll offsets and the current load phase. The state setter
 * accepts INIT or MORE only after the previous phase has returned to NONE, so callers must set
 * NONE between loads, which reset also does. beforeWeight, afterWeight and buildUpdateArgs derive
 * paging bounds from the first and last loaded messages. The find methods search only the
 * currently loaded list by local id.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.ui.components.viewcontrollers.msg_list.ScrollParams
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

class StateHistory(dialog: Dialog) {
    var history = MsgHistory()
    /**
     * hasDialog reports whether this value is still valid, and reset clears it.
     */
    val dialogValue = EntityValue<Dialog>().apply {
        setFrom(EntityValue(dialog))
    }
    val profilesInfo = ProfilesInfo()

    var adapterEntries: AdapterEntryList? = null

    var historyLoading = false

    /** The members' profiles are being loaded anew from the server. */
    var isRefreshingParticipants = false

    var topOffset = 0
    var bottomOffset = 0
    var scrollParams: ScrollParams? = null

    var msgIdType: MsgIdType? = null
    var focusPosition = -1
    var remainingCount = -1
    var pendingScroll = false

    var state = State.NONE
        set(s) {
            // Moving to NONE is always allowed, but switching between active phases throws, for
            // example setting INIT while MORE is running.
            if (s != State.NONE && field != State.NONE) {
                throw IllegalStateException("Starting new load task ($s) when old one ($state) has not finished")
            }
            field = s
        }

    val profileIds: ProfilesIds?
        get() {
            // Null when profiles are neither expired nor missing, which tells callers there is
            // nothing to request.
            return if (hasProfiles()) profilesInfo.collectMissedIds() else null
        }

    data class HistoryUpdateArgs(
            val sinceWeight: Weight,
            val direction: Direction,
            val limit: Int)

    /**
     * Lower paging bound taken from the first loaded message; Weight.min() means there is nothing
     * older to load, or nothing loaded to page from.
     */
    val beforeWeight: Weight
        get() = if (!history.hasHistoryBefore) Weight.min()
            else if (history.list.isEmpty()) Weight.min()
            else Weight(history.list[0])

    /**
     * Upper bound mirroring beforeWeight, with Weight.max() when there is nothing newer or the
     * list is empty.
     */
    val afterWeight: Weight
        get() = if (!history.hasHistoryAfter) Weight.max()
            else if (history.list.isEmpty()) Weight.max()
            else Weight(history.list[history.list.size - 1])

    val lastDialogMsgId: Int?
        get() = dialogValue.value?.lastMsgVkId

    fun findMsgByLocalId(localId: Int?): Msg? {
        val count = history.list.size
        for (i in 0..count - 1) {
            val msg = history.list[i]
            // A null localId matches no message, so the scan returns null.
            if (localId != null && msg.localId == localId) {
                return msg
            }
        }
        return null
    }

    /**
     * Grows a run of consecutive audio messages outward from msg, where each neighbour is compared
     * with the last accepted message rather than with msg. With timeoutMs 1000 and times 0, 900
     * and 1800, starting from 1800 pulls in both earlier messages, because each gap is 900.
     * Returns an empty list if msg is not loaded.
     */
    fun findAudioMsgBunch(msg: AttachAudioMsg, timeoutMs: Long): List<MsgFromUser> {
        if (history.list.isEmpty()) {
            return ArrayList(0)
        }

        val msgIndex = history.indexOfLocalId(msg.localId)
        if (msgIndex < 0) {
            return ArrayList(0)
        }

        val msgList = history.list[msgIndex]

        val msgs = ArrayList<Msg>()
        var msgTime = msgList.time

        // Check prev entries
        for (i in msgIndex - 1 downTo 0) {
            val prevMsg = history.list[i]
            val isAudioMsg = prevMsg is MsgFromUser && prevMsg.hasAudioMsg()
            val timespan = Math.abs(prevMsg.time - msgTime)
            if (!isAudioMsg || timespan > timeoutMs) {
                break
            } else {
                msgs.add(prevMsg)
                msgTime = prevMsg.time
            }
        }
        // The backward scan collected messages nearest-first, so reversing restores list order
        // before msg and the later messages are appended.
        msgs.reverse()
        msgs.add(msgList)

        // Check next entries
        msgTime = msgList.time
        for (i in msgIndex + 1 until history.list.size) {
            val nextMsg = history.list[i]
            val isAudioMsg = nextMsg is MsgFromUser && nextMsg.hasAudioMsg()
            val timespan = Math.abs(nextMsg.time - msgTime)
            if (!isAudioMsg || timespan > timeoutMs) {
                break
            } else {
                msgs.add(nextMsg)
                msgTime = nextMsg.time
            }
        }

        val bunch = ArrayList<MsgFromUser>()
        // msg itself was added without an audio check, so it is dropped here if it is not a
        // MsgFromUser.
        msgs.filterIsInstanceTo(bunch)
        return bunch
    }

    fun findMsgBunchByLocalId(localIds: IntArrayList): List<Msg> {
        val res = ArrayList<Msg>()
        // If a localId appears twice, the later message wins; the result follows the order of
        // localIds and skips ids that are not loaded.
        val entries = history.list.associateBy { msg -> msg.localId }
        localIds.forEach { localId ->
            val msg = entries[localId]
            if (msg != null) {
                res.add(msg)
            }
        }
        return res
    }

    fun reset() {
        history.clear()
        dialogValue.clear()
        profilesInfo.clear()
        adapterEntries?.clear()
        historyLoading = false
        topOffset = 0
        bottomOffset = 0
        scrollParams = null
        state = State.NONE
    }

    fun mergeProfiles(profilesInfo: ProfilesInfo) {
        this.profilesInfo.updateFrom(profilesInfo)
    }

    fun matches(msgIdType: MsgIdType, focusPosition: Int): Boolean {
        // msgIdType is compared by reference, not by equality.
        return this.msgIdType === msgIdType && this.focusPosition == focusPosition
    }

    /**
     * Scans from the newest loaded message for the last one whose localId history.hasLocalId
     * accepts, and returns null if history is empty or no message matches. If that message is last
     * and no later history exists, Weight.max() starts the reload at the newest end; otherwise it
     * starts at that message's weight, always with direction BEFORE and limit 200.
     */
    fun buildUpdateArgs(): HistoryUpdateArgs? {
        if (!hasLoadedHistory()) return null

        var i = history.list.size - 1
        while (i >= 0) {
            val localId = history.list[i].localId
            if (history.hasLocalId(localId)) break
            i--
        }
        if (i < 0) return null

        val lastIndex = history.list.size - 1
        val isLast = i == lastIndex
        if (isLast) {
            return if (history.hasHistoryAfter) {
                HistoryUpdateArgs(Weight(history.list[i]), Direction.BEFORE, 200)
            } else {
                HistoryUpdateArgs(Weight.max(), Direction.BEFORE, 200)
            }
        } else {
            return HistoryUpdateArgs(Weight(history.list[i]), Direction.BEFORE, 200)
        }
    }

    fun hasNewerThanBottom(): Boolean {
        val lastMsg = history.list.lastOrNull()
        // An empty list yields -1, so the result is false unless bottomOffset is below -1.
        val lastMsgVkId = lastMsg?.vkId ?: -1
        return lastMsgVkId > bottomOffset
    }

    fun hasDialog(): Boolean = !dialogValue.isInvalid()
    fun hasRemainingHistory(): Boolean = remainingCount > 0
    fun hasLoadedHistory(): Boolean = history.isNotEmpty()
    fun isInitLoading(): Boolean = state == State.INIT
    fun isMoreLoading(): Boolean = state == State.MORE
    fun hasProfiles(): Boolean = profilesInfo.hasExpired() || profilesInfo.hasMissed()

    enum class State {
        NONE, INIT, MORE
    }
}
