/*
 * Decides whether a filter is available: every filter but business notifications is answered true,
 * never expired, without touching storage, while business notifications follow the stored account
 * config.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * Whether the dialogs list offers a filter. Business notifications are offered once the account
 * has them turned on (the long poll tells, and the account storage keeps it; expired when read in
 * an earlier storage phase); the other filters always are.
 */
class DialogsFilterEnabledCmd @JvmOverloads constructor(
    private val filter: DialogsFilter,
    private val source: Source,
    private val awaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<EntityValue<Boolean>>() {

    override fun onExecute(env: ImEnvironment): EntityValue<Boolean> {
        if (filter != DialogsFilter.BUSINESS_NOTIFY) return EntityValue(true, false)
        val storage = env.storageManager
        // With no config stored, the filter counts as off and the value as expired.
        val config = storage.accountStorage.businessNotifyConfig ?: return EntityValue(false, true)
        // Example: an enabled config read in phase 2 while storage is in phase 3 gives true,
        // marked expired.
        return EntityValue(config.isEnabled, config.phase != storage.systemStorage.getPhase())
    }

    /**
     * changerTag takes part in equality but not in the hash, and the hashes of equal commands
     * still stay equal.
     */
    override fun equals(other: Any?) = other is DialogsFilterEnabledCmd && other.filter == filter &&
        other.source == source && other.awaitNetwork == awaitNetwork && other.changerTag == changerTag

    override fun hashCode() = (filter.hashCode() * 31 + source.hashCode()) * 31 + awaitNetwork.hashCode()

    override fun toString() = "DialogsFilterEnabledCmd(filter=$filter, source=$source, awaitNetwork=$awaitNetwork)"
}
