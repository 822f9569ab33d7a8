/*
 * Answers a dialog count for a filter from storage alone, inside one transaction, so the list
 * meta, the stored server count and the current phase are read together. The three branches are
 * tried in order, so a fully fetched list is counted locally even when a server count is stored.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * The number of dialogs of a filter (unread, message requests ...). When the filter's list is
 * loaded whole, the stored dialogs are counted; else the count the server last gave (long poll),
 * expired when it was given in an earlier storage phase; with neither, the stored dialogs counted,
 * expired. The server gives counts only with the long poll, so every source reads the storage.
 */
class DialogsCountGetCmd @JvmOverloads constructor(
    private val filter: DialogsFilter,
    private val source: Source,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<EntityValue<Int>>() {

    override fun onExecute(env: ImEnvironment): EntityValue<Int> = env.storageManager.runInTransaction { storage ->
        val history = storage.dialogsStorage.historyStorageManager
        // A missing meta counts as not fully fetched.
        val fullyFetched = history.meta(filter)?.fullyFetched == true
        val stored = history.count(filter)
        when {
            fullyFetched -> EntityValue(history.countLocal(filter), false)
            // Example: a count of 7 stored in phase 3 while storage is in phase 4 gives 7, marked
            // expired.
            stored != null -> EntityValue(stored.count, stored.phase != storage.systemStorage.getPhase())
            else -> EntityValue(history.countLocal(filter), true)
        }
    }

    override fun equals(other: Any?) = other is DialogsCountGetCmd && other.filter == filter &&
        other.source == source && other.awaitNetwork == awaitNetwork

    override fun hashCode() = (filter.hashCode() * 31 + source.hashCode()) * 31 + awaitNetwork.hashCode()

    override fun toString() = "DialogsCountGetCmd(filter=$filter, source=$source, awaitNetwork=$awaitNetwork)"
}
