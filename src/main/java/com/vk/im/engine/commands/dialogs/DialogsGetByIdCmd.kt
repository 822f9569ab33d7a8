/*
 * Gets dialogs by id: readCache builds the result from storage, and load fetches from the server
 * and merges into storage. Every network path ends by reading the cache again, so the result
 * always comes from storage in the same shape, and ids the server doesn't return stay missed.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Dialogs by id. CACHE reads the stored dialogs (those not stored are missed, those of an older
 * sync phase expired); NETWORK loads all from messages.getConversationsById into storage first;
 * ACTUAL loads only the missed and expired ones.
 */
class DialogsGetByIdCmd(val args: DialogsGetByIdArgs) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    /**
     * Takes the defaults of DialogsGetByIdArgs: no waiting for the network and no changer tag.
     */
    constructor(dialogId: Int, source: Source) : this(DialogsGetByIdArgs(dialogId, source))

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> {
        // An empty id list returns an empty map without reading storage or calling the server.
        if (args.dialogIds.isEmpty()) return EntityIntMap()
        return when (args.source) {
            Source.CACHE -> readCache(env, args.dialogIds)
            Source.NETWORK -> {
                load(env, args.dialogIds)
                readCache(env, args.dialogIds)
            }
            Source.ACTUAL -> {
                val cached = readCache(env, args.dialogIds)
                // Example: of ids 1, 2 and 3, if 2 isn't stored and 3 is from an older phase, only
                // 2 and 3 are loaded, and then all three are read again.
                val absent = cached.collectMissedExpired()
                if (absent.isEmpty()) cached else {
                    load(env, absent)
                    readCache(env, args.dialogIds)
                }
            }
        }
    }

    private fun readCache(env: ImEnvironment, ids: IntCollection): EntityIntMap<Dialog> {
        val storage = env.storageManager
        val phase = storage.systemStorage.getPhase()
        val stored = storage.dialogsStorage.entryStorageManager.getByIds(ids)
        val result = EntityIntMap<Dialog>(ids.size())
        ids.forEach { id ->
            val model = stored.get(id)
            if (model == null) {
                result.markMissed(id)
            } else {
                // A dialog with no stored latest message gets Weight.default.
                val weight = storage.msgsStorage.getLatest(id)?.weight ?: Weight.default
                result.putValue(id, ImDialogsUtils.instance.createDialog(model, weight, storage.dialogThemes.getTheme(model.dialogThemeId)))
                // The value is still put when expired, so callers get the stale dialog along with
                // the mark.
                result.markExpiredIf(id, model.phaseId != phase)
            }
        }
        return result
    }

    private fun load(env: ImEnvironment, ids: IntCollection) {
        val response = env.apiManager.execute(
            MessagesGetConversationsByIdApiCmd(ids.toList(), false, "", args.awaitNetwork))
        // Only the values of the response's dialog map are taken, in index order, and they are
        // merged in one transaction.
        val dialogs = (0 until response.dialogs.size()).map { response.dialogs.valueAt(it) }
        env.storageManager.runInTransaction { DialogInfoMergeTask(dialogs).execute(env) }
    }

    override fun toString() = "DialogsGetByIdCmd(args=$args)"
}
