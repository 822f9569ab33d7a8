/*
 * Gathers profiles of four kinds into one ProfilesInfo. Users go through UsersGetByIdCmd, and
 * contacts are read from storage only, whatever the source. Groups and e-mails share the generic
 * load helper and differ only in their cache read, expiry rule and network fetch. Their network
 * lambdas merge into storage, and one event is posted afterwards if either brought anything.
 */
package com.vk.im.engine.commands.etc

import android.util.SparseArray
import com.vk.core.extensions.isNotEmpty
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.i.i.UsersGetByIdCmd
import com.vk.im.engine.internal.f.d.EmailsGetByIdApiCmd
import com.vk.im.engine.internal.f.f.GroupsGetByIdApiCmd
import com.vk.im.engine.internal.k.b.EmailsMergeTask
import com.vk.im.engine.internal.k.c.GroupsMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntSet

/**
 * Loads profiles of every kind: users (through [UsersGetByIdCmd]), groups and e-mail peers from
 * the cache and/or the network as [ProfilesInfoGetArgs.source] says, and contacts, which only the
 * device's storage holds. What comes from the network is merged into storage and announced with
 * [OnProfilesUpdateEvent]. With refresh set, ACTUAL loads every profile from the network again.
 */
class ProfilesGetCmd(private val args: ProfilesInfoGetArgs) : BaseImEngineCmd<ProfilesInfo>() {

    override fun onExecute(env: ImEnvironment): ProfilesInfo {
        // Example: ACTUAL with refresh becomes NETWORK and skips the cache, while CACHE and
        // NETWORK are left as they are.
        val source = if (args.isRefresh && args.source == Source.ACTUAL) Source.NETWORK else args.source
        val ids = args.ids
        val users = env.submitCommandDirect(this, UsersGetByIdCmd(ids.users, source, args.isAwaitNetwork, args.changerTag))
        val storedContacts = env.storageManager.contactsStorage.getByIds(ids.contacts)
        // Contacts never expire, and those not stored are marked missed.
        val contacts = EntityIntMap(storedContacts, missed(ids.contacts) { storedContacts.indexOfKey(it) >= 0 }, IntArraySet())

        // Example: a lifetime of 3 600 000 ms at now 10 000 000 makes groups synced before 6 400
        // 000 expired.
        val groupsLifetimeStart = env.currentTime - env.config.usersCacheLifetime
        val groups = load(source, ids.groups,
            cache = { env.storageManager.groupsStorage.getByIds(it) },
            isExpired = { it.syncTime < groupsLifetimeStart },
            network = {
                val loaded = env.apiManager.execute(GroupsGetByIdApiCmd(it, true))
                GroupsMergeTask(loaded, env.currentTime).execute(env)
            })
        // E-mails never expire, so ACTUAL loads only those not stored.
        val emails = load(source, ids.emails,
            cache = { env.storageManager.emailsStorage.getByIds(it) },
            isExpired = { false },
            network = {
                val loaded = env.apiManager.execute(EmailsGetByIdApiCmd.Builder().ids(it).extended(args.isAwaitNetwork).build())
                EmailsMergeTask(loaded).execute(env)
            })

        // Only groups and e-mails from the network trigger the event, so a cache-only read posts
        // nothing.
        if (groups.second.isNotEmpty() || emails.second.isNotEmpty()) {
            env.postEvent(args.changerTag, OnProfilesUpdateEvent(args.changerTag,
                emails = EntityIntMap(emails.second), groups = EntityIntMap(groups.second)))
        }
        return ProfilesInfo(users, contacts, emails.first, groups.first)
    }

    /** The ids of [ids] that [has] does not find. */
    private fun missed(ids: IntCollection, has: (Int) -> Boolean): IntSet =
        IntArraySet().also { set -> ids.forEach { if (!has(it)) set.add(it) } }

    /**
     * The profiles of [ids]: the stored ones, and for NETWORK all of them, for ACTUAL the missed and
     * expired ones, from [network]. Gives the result and what came from the network.
     */
    private fun <T> load(
        source: Source,
        ids: IntCollection,
        cache: (IntCollection) -> SparseArray<T>,
        isExpired: (T) -> Boolean,
        network: (IntCollection) -> SparseArray<T>
    ): Pair<EntityIntMap<T>, SparseArray<T>> {
        // An empty id list needs neither storage nor network.
        if (ids.isEmpty()) return EntityIntMap<T>(0) to SparseArray(0)
        val stored = if (source == Source.NETWORK) SparseArray<T>(0) else cache(ids)
        val expired = IntArraySet()
        for (i in 0 until stored.size()) if (isExpired(stored.valueAt(i))) expired.add(stored.keyAt(i))
        // Every id ends up either stored, possibly expired, or missed.
        val result = EntityIntMap(stored, missed(ids) { stored.indexOfKey(it) >= 0 }, expired)
        if (source == Source.CACHE) return result to SparseArray(0)

        // Example for ACTUAL: with ids 1, 2 and 3, where 1 is stored fresh, 2 is expired and 3 is
        // missing, only 2 and 3 are loaded.
        val toLoad = if (source == Source.NETWORK) ids else result.collectMissedExpired()
        if (toLoad.isEmpty()) return result to SparseArray(0)
        val loaded = network(toLoad)
        // The loaded set is what the merge task gave back, and ids it lacks are marked missed in
        // fromNetwork before it merges into the result.
        val fromNetwork = EntityIntMap(loaded, missed(toLoad) { loaded.indexOfKey(it) >= 0 }, IntArraySet())
        result.mergeFrom(fromNetwork)
        return result to loaded
    }
}
