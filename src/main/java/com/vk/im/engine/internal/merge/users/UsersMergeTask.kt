/*
 * Writes a batch of fetched users into local storage, with contact ids and names taken from the
 * contacts storage, then returns those users as read back from the cache.
 */
package com.vk.im.engine.internal.merge.users

import android.util.SparseArray
import com.vk.core.extensions.getOrNull
import com.vk.core.extensions.keys
import com.vk.core.extensions.mapNotNullValues
import com.vk.core.extensions.toList
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.i.i.UsersGetByIdCmd
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.internal.storage.models.UserStorageModel
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User

internal class UsersMergeTask(
        private val users: SparseArray<User>,
        private val time: Long
) : MergeTask<SparseArray<User>>() {

    /**
     * Keys users by id; when two users share an id, the later one replaces the earlier.
     */
    constructor(users: Collection<User>, time: Long) : this(SparseArray<User>(users.size).apply {
        users.forEach { put(it.id, it) }
    }, time)

    override fun doExecute(env: ImEnvironment): SparseArray<User> {
        val usersStorage = env.storageManager.usersStorage
        val contacts = env.storageManager.contactsStorage.fromStorageByUserId(users.keys())
        // Contact data from storage wins, and the user's own contact fields are used only when no
        // contact is stored for that id. Both sync times get the same time value.
        val usersToMerge = users.mapNotNullValues {
            val contact = contacts.getOrNull(it.id)
            UserStorageModel(
                    user = it,
                    contactId = contact?.id ?: it.contactId,
                    contactName = contact?.name ?: it.contactName,
                    syncTimeOverall = time,
                    syncTimeOnline = time
            )
        }

        // Rows for users already stored are overwritten with the fresh data and sync times.
        usersStorage.put(usersToMerge.toList())

        // Reading back through the cache command returns the users as they are now stored, not the
        // input objects.
        return env.submitCommandDirect(this, UsersGetByIdCmd(users.keys(), Source.CACHE)).cached
    }

}
