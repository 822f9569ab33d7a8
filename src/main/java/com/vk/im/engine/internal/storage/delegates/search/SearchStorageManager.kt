package com.vk.im.engine.internal.storage.delegates.search

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment

/**
 * Full-text search over the stored messages (messages_search, docid = the message's local id) and
 * the time the search hints were last loaded.
 */
class SearchStorageManager(private val env: StorageEnvironment) {

    /** When the search hints were last loaded; 0 when never. */
    var hintsTime: Long
        get() = env.storageManager.keyValueStorage.getLongOrNull(KEY_HINTS_TIME) ?: 0L
        set(value) = env.storageManager.keyValueStorage.putLong(KEY_HINTS_TIME, value)

    /**
     * Local ids of the messages whose text has every word of [query] as a word prefix, newest
     * first; only those of [dialogId] unless it is 0.
     */
    fun searchMsgLocalIds(query: String, dialogId: Int, limit: Int): List<Int> {
        val words = query.split(Regex("\\W+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        val match = words.joinToString(" ") { "$it*" }
        val byDialog = if (dialogId != 0) "AND m.dialog_id = ?" else ""
        val args = if (dialogId != 0) arrayOf(match, dialogId.toString(), limit.toString()) else arrayOf(match, limit.toString())
        return env.database.rawQuery(
            "SELECT m.local_id FROM messages_search s JOIN messages m ON m.local_id = s.docid " +
                "WHERE s.body MATCH ? $byDialog ORDER BY m.weight DESC LIMIT ?", args).mapRows { it.getInt(0) }
    }

    private companion object {
        const val KEY_HINTS_TIME = "search_hints_time"
    }
}
