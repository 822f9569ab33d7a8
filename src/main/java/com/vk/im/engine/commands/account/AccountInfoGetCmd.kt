/*
 * Reads the account info for a source: CACHE always gets the stored value, and ACTUAL gets it only
 * while it is fresh; any other case goes to the server. Loaded info is stamped with the current
 * time as its sync time before it is stored, so the next freshness check counts from that moment.
 * A stored value is never refreshed when the source is CACHE.
 */
package com.vk.im.engine.commands.account

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnAccountInfoUpdateEvent
import com.vk.im.engine.internal.f.c.AccountInfoGetApiCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.account.AccountInfo

/**
 * The signed-in account's info: from the storage (expired once older than the users' cache
 * lifetime), from the server, or from the server when the stored one is missing or expired. What
 * comes from the server is stored and announced with [OnAccountInfoUpdateEvent].
 */
class AccountInfoGetCmd @JvmOverloads constructor(
    private val source: Source,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<EntityValue<AccountInfo>>() {

    override fun onExecute(env: ImEnvironment): EntityValue<AccountInfo> {
        val stored = env.storageManager.accountStorage.accountInfo
        // With a lifetime of 60000 ms and a current time of 100000, info synced at 30000 is
        // expired (30000 < 40000), info synced at 50000 is not, and missing info is always
        // expired.
        val expired = stored == null || stored.syncTime < env.currentTime - env.config.usersCacheLifetime
        val cached = EntityValue(stored, expired)
        if (source == Source.CACHE || source == Source.ACTUAL && !expired) return cached

        val loaded = env.apiManager.execute(AccountInfoGetApiCmd(env.member.id, "", true))
            .copy(syncTime = env.currentTime)
        env.storageManager.accountStorage.accountInfo = loaded
        val result = EntityValue(loaded, false)
        env.postEvent(this, OnAccountInfoUpdateEvent(this, result))
        return result
    }

    /**
     * Commands with the same source and awaitNetwork are equal, and hashCode agrees with this.
     */
    override fun equals(other: Any?) = other is AccountInfoGetCmd && other.source == source && other.awaitNetwork == awaitNetwork

    override fun hashCode() = source.hashCode() * 31 + awaitNetwork.hashCode()

    override fun toString() = "AccountInfoGetCmd(source=$source, awaitNetwork=$awaitNetwork)"
}
