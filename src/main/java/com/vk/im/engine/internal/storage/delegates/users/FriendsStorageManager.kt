/*
 * Lists the ids of stored users whose friend_status equals FRIEND_STATUS_FRIENDS, smallest id
 * first; rawQuery takes only strings, so the status and the limit are bound as text, and the
 * schema's index on friend_status serves the filter.
 */
package com.vk.im.engine.internal.storage.delegates.users

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment

/**
 * The user's friends: the stored users whose friend_status (users.get, friends.get) says friends.
 */
class FriendsStorageManager(private val env: StorageEnvironment) {

    /** The ids of at most [limit] stored friends (all of them for a negative limit). */
    fun getIds(limit: Int): List<Int> =
        env.database.rawQuery("SELECT id FROM users WHERE friend_status = ? ORDER BY id LIMIT ?",
            arrayOf(FRIEND_STATUS_FRIENDS.toString(), limit.toString())).mapRows { it.getInt(0) }

    private companion object {
        /** friend_status of a friend (0 none, 1 request sent, 2 request received, 3 friends). */
        const val FRIEND_STATUS_FRIENDS = 3
    }
}
