/*
 * Resolves user ids to User entries according to the requested source. CACHE reads storage only,
 * and NETWORK asks the API for every id. ACTUAL reads storage first, requests only the ids the
 * cached map reports as missed or expired, and merges the network results over the cached map.
 * Network loads are merged into storage and reported as changes, which onExecute posts as one
 * profiles-update event only when they are non-empty. Two small visitors walk the requested ids to
 * collect those that are absent or expired.
 */
package com.vk.im.engine.i.i

import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.internal.f.h.UsersGetByIdApiCmd
import com.vk.im.engine.internal.merge.users.UsersMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.toIntCollection

/**
 * Получение пользователей по id из кэша и/или сети в зависимости от source.
 */
data class UsersGetByIdCmd(
    private val ids: IntCollection,
    private val source: Source,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?) : BaseImEngineCmd<EntityIntMap<User>>() {

    /**
     * These shorter constructors do not wait for the network and carry no changer tag.
     */
    constructor(ids: IntCollection, source: Source) : this(ids, source, false, null)

    constructor(ids: Collection<Int>, source: Source) : this(ids.toIntCollection(), source, false, null)

    override fun onExecute(env: ImEnvironment): EntityIntMap<User> {
        // Empty input returns an empty map without touching storage or the API, and no event is
        // posted.
        if (ids.isEmpty()) {
            return EntityIntMap(0)
        }

        val result = when (source) {
            Source.CACHE -> loadFromCache(env, ids)
            Source.NETWORK -> loadFromNetwork(env, ids, awaitNetwork)
            Source.ACTUAL -> fetchUsers(env, ids, awaitNetwork)
        }

        // A CACHE load always returns empty changes, so only the NETWORK and ACTUAL sources can
        // post an event.
        if (result.changes.isNotEmpty()) {
            env.postEvent(changerTag, OnProfilesUpdateEvent(changerTag, result.changes))
        }

        return result.users
    }

    private fun loadFromCache(env: ImEnvironment, ids: IntCollection): Result {
        val storageManager = env.storageManager
        // Example: with currentTime 1000 and a lifetime of 300, timeFrame is 700. An entry with
        // syncTimeOverall 800 but syncTimeOnline 650 counts as expired, because either time being
        // older than 700 is enough.
        val timeFrame = env.currentTime - env.config.usersCacheLifetime
        val storedUsers = storageManager.usersStorage.getByIds(ids)
        val transformedUsers = SparseArray<User>(storedUsers.size())

        for (i in 0 until storedUsers.size()) {
            val userId = storedUsers.keyAt(i)
            val userModel = storedUsers.valueAt(i)
            val isExpired = userModel.syncTimeOverall < timeFrame || userModel.syncTimeOnline < timeFrame
            // Online status of an outdated entry is not trusted
            val online = if (isExpired) VisibleStatus.UNKNOWN else userModel.online

            transformedUsers.put(userId, User(src = userModel,
                    online = online,
                    expired = isExpired))
        }

        val missedIds = IntArraySet()
        val expiredIds = IntArraySet()
        // Every requested id is visited. Ids with no stored entry go to missedIds, and stored but
        // expired ones go to expiredIds.
        ids.forEach(MissedUsersCollector(transformedUsers, missedIds, expiredIds))

        // Cache reads report no changes, because nothing new was loaded.
        return Result(EntityIntMap(transformedUsers, missedIds, expiredIds), EntityIntMap(0))
    }

    private fun fetchUsers(env: ImEnvironment, ids: IntCollection, awaitNetwork: Boolean): Result {
        val cacheResult = loadFromCache(env, ids)
        // Only these ids go to the network, so fresh cached entries cost no request. An empty set
        // skips the API call entirely.
        val missedAndExpiredIds = cacheResult.users.collectMissedExpired()

        val networkResult = loadFromNetwork(env, missedAndExpiredIds, awaitNetwork)

        val users = cacheResult.users
        // Network users override the cached entries with the same ids. The returned changes
        // contain only what the network produced.
        users.mergeFrom(networkResult.users)

        return Result(users, networkResult.changes)
    }

    private fun loadFromNetwork(env: ImEnvironment, ids: IntCollection, awaitNetwork: Boolean): Result {
        if (ids.isEmpty()) {
            // Both maps in this Result are empty, so the callers post no event.
            return Result()
        }

        val languageCode = env.languageCode
        val cmd = UsersGetByIdApiCmd(ids, languageCode, awaitNetwork)
        val users = env.apiManager.execute(cmd)
        // Returned users are written to storage with the current time before the result is built.
        UsersMergeTask(users, env.currentTime).execute(env)

        val missingIds = IntArraySet()
        // Ids that were requested but are absent from the API answer are recorded as missing. The
        // expired set stays empty because every entry was just loaded.
        ids.forEach(MissingIdsCollector(users, missingIds))

        val loadedUsers = EntityIntMap(users, missingIds, IntArraySet())
        val changes = loadedUsers.copy()
        return Result(loadedUsers, changes)
    }

    private data class Result(val users: EntityIntMap<User> = EntityIntMap(0),
                              val changes: EntityIntMap<User> = EntityIntMap(0))

    private class MissedUsersCollector(
            private val users: SparseArray<User>,
            private val missed: IntArraySet,
            private val expired: IntArraySet) : IntCollection.Visitor {

        override fun accept(value: Int) {
            val user = users[value]
            // A SparseArray lookup yields null for an absent key, which marks the id as missed.
            if (user == null) {
                missed.add(value)
            } else if (user.isExpired) {
                expired.add(value)
            }
        }
    }

    private class MissingIdsCollector(
            private val users: SparseArray<User>,
            private val missing: IntArraySet) : IntCollection.Visitor {

        override fun accept(value: Int) {
            // This check only adds ids that the API did not return.
            if (!users.containsKey(value)) {
                missing.add(value)
            }
        }
    }
}
