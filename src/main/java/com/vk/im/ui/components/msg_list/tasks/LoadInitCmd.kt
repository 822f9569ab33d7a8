/*
 * Builds everything the message list needs when a dialog is first opened: the dialog, an initial
 * history window with its profiles, the adapter entries and the delete-for-all flag. onExecute
 * runs nested commands in order through env.submitCommandDirect. It first fetches the dialog from
 * the actual source, waiting for the network. It then loads history from the cache and falls back
 * to the actual source when the cached window does not suit the open mode. The entries are built
 * from that history together with the dialog's last read message id. equals and hashCode cover all
 * four constructor values, so commands with the same dialog, mode, limit and tag compare equal.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.BaseMsgHistoryLoadMode
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryLoadAroundMsgMode
import com.vk.im.engine.commands.messages.MsgHistoryLoadLatestMode
import com.vk.im.engine.commands.messages.MsgHistoryLoadMode
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgHistoryExt
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.components.msg_list.MsgListOpenAtLatestMode
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.ui.components.msg_list.MsgListOpenAtUnreadMode
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import com.vk.im.ui.components.msg_list.k.LoadInitModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.metrics.eventtracking.VkTracker

class LoadInitCmd(
    private val dialogId: Int,
    private val openMode: MsgListOpenMode,
    private val limit: Int,
    private val changerTag: Any?
) : BaseImEngineCmd<LoadInitModel>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadInitCmd) return false
        if (dialogId != other.dialogId) return false
        if (openMode != other.openMode) return false
        if (limit != other.limit) return false
        if (changerTag != other.changerTag) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the 31 multiplier over the same four values as equals, and a null tag contributes
        // 0.
        var result = dialogId
        result = 31 * result + openMode.hashCode()
        result = 31 * result + limit
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoadInitCmd(dialogId=$dialogId, openMode=$openMode, limit=$limit, changerTag=$changerTag)"
    }

    override fun onExecute(env: ImEnvironment): LoadInitModel {
        val dialogs = loadDialogs(env, dialogId, changerTag)
        val dialog = dialogs.getValue(dialogId)
        // A missing dialog is reported to VkTracker and then thrown, so the whole command fails
        // instead of opening an empty list.
        if (dialog == null) {
            val error = IllegalStateException("Expected dialog not found after load by actual. " +
                    "dialogId=$dialogId, dialogs=$dialogs")
            VkTracker.logException(error)
            throw error
        }

        val historyExt = loadHistoryWithFallback(env, dialog, openMode, limit, changerTag)
        val entryList = AdapterEntryList.fromHistory(historyExt.history, dialog.lastReadMsgId)

        val deleteForAll = getDeleteForAllFlag(env)

        return LoadInitModel(
            dialogs = dialogs,
            history = historyExt.history,
            profilesInfo = historyExt.profiles,
            deleteForAllChecked = deleteForAll,
            openMode = openMode,
            entryList = entryList
        )
    }

    private fun loadDialogs(env: ImEnvironment, dialogId: Int, changerTag: Any?): EntityIntMap<Dialog> {
        return env.submitCommandDirect(
            this,
            DialogsGetByIdCmd(
                args = DialogsGetByIdArgs(
                    dialogId = dialogId,
                    source = Source.ACTUAL,
                    awaitNetwork = true,
                    changerTag = changerTag))
        )
    }

    private fun loadHistory(env: ImEnvironment,
                            dialogId: Int,
                            openMode: MsgListOpenMode,
                            limit: Int,
                            source: Source,
                            changerTag: Any?
    ): MsgHistoryExt {
        // This when is an expression with no else, so its three branches must cover every
        // MsgListOpenMode, and any new mode needs a branch here. Opening at unread uses the plain
        // MsgHistoryLoadMode, while opening at a message passes on its id type and id.
        val loadMode: BaseMsgHistoryLoadMode = when (openMode) {
            is MsgListOpenAtLatestMode -> MsgHistoryLoadLatestMode
            is MsgListOpenAtUnreadMode -> MsgHistoryLoadMode
            is MsgListOpenAtMsgMode -> MsgHistoryLoadAroundMsgMode(openMode.msgIdType, openMode.msgId)
        }

        return env.submitCommandDirect(
            this,
            MsgHistoryExtGetCmd(
                args = MsgHistoryGetArgs.Builder().apply {
                    setDialogId(dialogId)
                    setMode(loadMode)
                    setLimit(limit)
                    setSource(source)
                    setAwaitNetwork(true)
                    setChangerTag(changerTag)
                }.build())
        )
    }

    private fun getDeleteForAllFlag(env: ImEnvironment): Boolean {
        return env.submitCommandDirect(
            this,
            DialogsDeleteForAllFlagGetCmd())
    }

    private fun loadHistoryWithFallback(env: ImEnvironment,
                                        dialog: Dialog,
                                        openMode: MsgListOpenMode,
                                        limit: Int,
                                        changerTag: Any?
    ): MsgHistoryExt {
        // Try load from cache first
        val cachedHistoryExt = loadHistory(env, dialog.id, openMode, limit, Source.CACHE, changerTag)
        // At most two history loads happen here. The actual source is asked only on this path, and
        // its result is returned without being checked again.
        if (!isCacheSufficient(dialog, cachedHistoryExt.history, openMode)) {
            // Reload from the actual source when the cached history does not fit the open mode
            return loadHistory(env, dialog.id, openMode, limit, Source.ACTUAL, changerTag)
        }
        return cachedHistoryExt
    }

    /**
     * Decides whether the cached window can be shown for the open mode. An empty window is enough
     * only when the history reports itself complete. Opening at latest needs no newer history past
     * the window. Opening at unread rejects a window with expired messages and, when the dialog
     * has unread ones, needs the last read message inside the window. Opening at a message needs
     * that message only for VK_ID ids.
     */
    private fun isCacheSufficient(dialog: Dialog, msgHistory: MsgHistory, openMode: MsgListOpenMode): Boolean {
        if (msgHistory.list.isEmpty()) {
            return msgHistory.isComplete()
        } else if (openMode is MsgListOpenAtLatestMode) {
            return !msgHistory.hasHistoryAfter
        } else if (openMode is MsgListOpenAtUnreadMode) {
            if (msgHistory.hasExpired()) return false
            if (dialog.hasUnread()) {
                return msgHistory.containsMsg(dialog.lastReadMsgId)
            }
        } else if (openMode is MsgListOpenAtMsgMode) {
            if (openMode.msgIdType == MsgIdType.VK_ID) {
                return msgHistory.containsMsg(openMode.msgId)
            }
        }
        // Reached for other id types and for opening at unread with nothing unread and nothing
        // expired; for example, a read dialog opened at unread with a fresh cache is shown
        // straight from the cache.
        return true
    }
}
