/*
 * Returns a page of message history according to args.source. CACHE reads storage only. NETWORK
 * fetches from the server, merges the result into storage and then reads storage again. ACTUAL
 * returns the cached page when it is enough for the requested mode, and otherwise refreshes. Every
 * path therefore ends in a cache read. The sufficiency checks first reject expired cache. They
 * then accept either a page that reaches the limit, a page with no further history in the wanted
 * direction, or a page that contains the target message.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgIdType

/**
 * Команда получения порции истории сообщений
 */
class MsgHistoryGetCmd(private val args: MsgHistoryGetArgs) : BaseImEngineCmd<MsgHistory>() {

    override fun onExecute(env: ImEnvironment): MsgHistory {
        return when (args.source) {
            Source.CACHE -> {
                getCachedHistory(env)
            }
            Source.ACTUAL -> {
                loadHistory(env)
            }
            Source.NETWORK -> {
                refreshHistory(env)
            }
        }
    }

    /**
     * Each load mode picks its own sufficiency rule. The default mode also looks up the dialog's
     * unread state, which can cost a dialog fetch.
     */
    private fun loadHistory(env: ImEnvironment): MsgHistory {
        val loadMode = args.mode
        val cachedHistory = getCachedHistory(env)
        val hasEnoughCache = when (loadMode) {
            is MsgHistoryLoadMode -> isCacheEnough(cachedHistory, env, loadMode)
            is MsgHistoryLoadLatestMode -> isCacheEnoughForDirection(cachedHistory, Direction.BEFORE)
            is MsgHistoryLoadModeSinceWeight -> isCacheEnoughForDirection(cachedHistory, loadMode.direction)
            is MsgHistoryLoadAroundMsgMode -> isCacheEnoughForVkId(cachedHistory, loadMode)
        }
        return if (hasEnoughCache) {
            cachedHistory
        } else {
            refreshHistory(env)
        }
    }

    /**
     * Fetches the dialog with Source.ACTUAL. Kotlin's getValue throws NoSuchElementException if
     * the map has no entry for dialogId.
     */
    private fun getDialog(env: ImEnvironment): Dialog? {
        val dialogsMap = env.submitCommandDirect(
            this, DialogsGetByIdCmd(
                DialogsGetByIdArgs(args.dialogId, Source.ACTUAL, args.isAwaitNetwork, args.changerTag)
            )
        )
        return dialogsMap.getValue(args.dialogId)
    }

    private fun getCachedHistory(env: ImEnvironment): MsgHistory {
        return MsgHistoryGetCmdCacheHelper.load(env, args)
    }

    /**
     * Merges the server page into storage and then reads it back, so the result comes from the
     * cache in the same shape as a CACHE load.
     */
    private fun refreshHistory(env: ImEnvironment): MsgHistory {
        val history = MsgHistoryGetCmdRefreshHelper.loadHistory(env, args)
        MsgHistoryGetCmdRefreshHelper.merge(env, history)
        return getCachedHistory(env)
    }

    /**
     * With unread messages, the cache must contain the first unread vkId. Otherwise it must cover
     * the latest messages going backward. A null dialog counts as not enough.
     */
    private fun isCacheEnough(cachedHistory: MsgHistory, env: ImEnvironment, mode: MsgHistoryLoadMode): Boolean {
        val dialog = getDialog(env) ?: return false
        return if (dialog.hasUnread()) {
            isCacheEnoughForVkId(
                cachedHistory,
                MsgHistoryLoadAroundMsgMode(MsgIdType.VK_ID, dialog.getFirstUnreadMsgVkId())
            )
        } else {
            isCacheEnoughForDirection(
                cachedHistory,
                Direction.BEFORE
            )
        }
    }

    private fun isCacheEnoughForDirection(cachedHistory: MsgHistory, direction: Direction): Boolean {
        val isExpired = cachedHistory.hasExpired()
        return if (isExpired) {
            false
        } else when (direction) {
            Direction.BEFORE -> {
                // For example, with a limit of 20, a cached page of 12 is enough if
                // hasHistoryBefore is false, but triggers a refresh if it is true.
                cachedHistory.size() >= args.limit ||
                        !cachedHistory.hasHistoryBefore
            }
            Direction.AFTER -> {
                cachedHistory.size() >= args.limit ||
                        !cachedHistory.hasHistoryAfter
            }
        }
    }

    private fun isCacheEnoughForVkId(cachedHistory: MsgHistory, mode: MsgHistoryLoadAroundMsgMode): Boolean {
        val isExpired = cachedHistory.hasExpired()
        if (isExpired) {
            return false
        }
        // An empty history that is fully loaded counts as enough, since there is nothing more to
        // fetch. Otherwise the target must be present, matched by vkId for VK_ID and by local id
        // for any other id type.
        var isEnough = cachedHistory.isEmpty() && cachedHistory.isFullyLoaded()
        when (mode.msgIdType) {
            MsgIdType.VK_ID -> isEnough = isEnough || cachedHistory.containsMsg(mode.msgId)
            else -> isEnough = isEnough || cachedHistory.hasLocalId(mode.msgId)
        }
        return isEnough
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is MsgHistoryGetCmd -> return false
        }
        other as MsgHistoryGetCmd
        return args == other.args
    }

    override fun hashCode(): Int {
        return args.hashCode()
    }

    override fun toString(): String {
        return "MsgHistoryGetCmd(" +
                "args=$args" +
                ")"
    }
}
