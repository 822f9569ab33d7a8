/*
 * Reads a page of the dialog list: readCache builds every result from storage, and loadFromNetwork
 * fetches a page, merges it and then calls readCache. ACTUAL calls readCache first and may fall
 * back to loadFromNetwork, so it can read storage twice.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogsHistoryMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.merge.etc.ProfilesMergeTask
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * A page of the dialog list. CACHE reads the stored list, NETWORK loads the page from
 * messages.getConversations into storage and reads it back, ACTUAL loads it only when the stored
 * page is short and the list goes on.
 */
class DialogsHistoryGetCmd(private val args: DialogsHistoryGetArgs) : BaseImEngineCmd<DialogsHistory>() {

    override fun onExecute(env: ImEnvironment): DialogsHistory = when (args.source) {
        Source.CACHE -> readCache(env)
        Source.NETWORK -> loadFromNetwork(env)
        Source.ACTUAL -> {
            val cached = readCache(env)
            // Example: a limit of 20 with 12 stored dialogs and a list not fully fetched triggers
            // a network load, while 20 stored dialogs never do.
            if (cached.size() < args.limit && cached.hasHistoryBefore) loadFromNetwork(env) else cached
        }
    }

    private fun readCache(env: ImEnvironment): DialogsHistory {
        val storage = env.storageManager
        val dialogsStorage = storage.dialogsStorage
        // Two extra entries are asked for because one may sit at sinceWeight and be dropped by the
        // filter, which still leaves one past the page to show more are stored. Example: limit 20,
        // 22 entries, the first at sinceWeight: 21 remain, the page takes 20, and
        // hasHistoryBeforeCached is true.
        val entries = dialogsStorage.historyStorageManager
            .history(args.sinceWeight, args.filter, Direction.BEFORE, limit = args.limit + 2)
            .filter { it.weight < args.sinceWeight || args.sinceWeight == Weight.max() }
        val page = entries.take(args.limit)
        val stored = dialogsStorage.entryStorageManager.getByIds(page.map { it.dialogId })
        val msgs = storage.msgsStorage.getByLocalIds(page.map { it.msgLocalId })
        val meta = dialogsStorage.historyStorageManager.meta(args.filter)

        val history = DialogsHistory(page.size)
        // Entries whose dialog isn't stored are skipped, so the list can hold fewer than the page
        // size, and a latest message is kept only when stored.
        page.forEach { entry ->
            val model = stored.get(entry.dialogId) ?: return@forEach
            history.list.add(ImDialogsUtils.instance.createDialog(model, entry.weight, storage.dialogThemes.getTheme(model.dialogThemeId)))
            msgs.get(entry.msgLocalId)?.let { history.latestMsg.put(entry.dialogId, it) }
        }
        history.hasHistoryBeforeCached = entries.size > args.limit
        // The server holds more unless the stored list reached its end and this page reaches the stored end.
        history.hasHistoryBefore = history.hasHistoryBeforeCached || meta == null || !meta.fullyFetched
        return history
    }

    private fun loadFromNetwork(env: ImEnvironment): DialogsHistory {
        // The first page starts from message id 0, and later pages start from the msgVkId of the
        // first entry that history gives going back from sinceWeight, or 0 when there is none.
        val startMsgVkId = if (args.sinceWeight == Weight.max()) 0
            else env.storageManager.dialogsStorage.historyStorageManager
                .history(args.sinceWeight, args.filter, Direction.BEFORE, limit = 1).firstOrNull()?.msgVkId ?: 0
        val response = env.apiManager.execute(
            MessagesGetConversationsApiCmd(args.filter, startMsgVkId, args.limit, args.isAwaitNetwork))

        // One transaction writes profiles, messages and list entries together. The lower bound
        // passed after sinceWeight is Weight.min when the server reports the end, and otherwise
        // the lowest weight among the merged messages, which is also Weight.min if none were
        // merged.
        env.storageManager.runInTransaction {
            ProfilesMergeTask(response.profiles, env.currentTime).execute(env)
            val merged = response.lastMsgs.flatMap { MsgHistoryFromServerMergeTask(it).execute(env) }
            val endWeight = merged.minByOrNull { it.weight }?.weight ?: Weight.min()
            DialogsHistoryMergeTask(response.dialogs, args.filter, args.sinceWeight,
                if (response.isEnd) Weight.min() else endWeight, true, response.isEnd).execute(env)
        }
        return readCache(env)
    }
}
