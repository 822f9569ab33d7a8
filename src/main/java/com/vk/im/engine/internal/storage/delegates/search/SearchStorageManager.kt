/*
 * Serves search from two SQLite full-text tables. messages_search rows are joined to messages to
 * page through matching messages, while peers_search holds one row per dialog with its title, a
 * hint position and a found-by-search flag. putDialogs writes peer rows, putDialogsOnly and
 * addHints change their flags, and searchPeers and getHintIds read them back. A hint position of
 * -1 means the dialog is not a hint.
 */
package com.vk.im.engine.internal.storage.delegates.search

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.conversations.Peer
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.getMemberId
import com.vk.im.engine.utils.getMemberType
import com.vk.im.engine.utils.isChatPeer
import com.vk.libsqliteext.withTransaction

/**
 * Full-text search over the stored messages (messages_search, docid = the message's local id) and
 * peers (peers_search, docid = the dialog id), the hints and the time they were last loaded.
 */
class SearchStorageManager(private val env: StorageEnvironment) {

    /** When the search hints were last loaded; 0 when never. */
    var hintsTime: Long
        get() = env.storageManager.keyValueStorage.getLongOrNull(KEY_HINTS_TIME) ?: 0L
        set(value) = env.storageManager.keyValueStorage.putLong(KEY_HINTS_TIME, value)

    /**
     * The stored messages whose text has every token of [rusTokens] (or else of [engTokens]) as a
     * word prefix, newest first; only those of [peerId] when given. [ofEachType] is the callers'
     * flag for a mixed result; the stored search has one kind of hit.
     */
    fun searchMsgs(rusTokens: List<String>, engTokens: List<String>, peerId: Int?, offset: Int, limit: Int,
                   @Suppress("UNUSED_PARAMETER") ofEachType: Boolean): List<Msg> {
        // A LinkedHashSet merges the hits of both token lists in first-seen order and keeps a
        // message found by both only once.
        val ids = LinkedHashSet<Int>()
        listOf(rusTokens, engTokens).filter { it.isNotEmpty() }.forEach { tokens ->
            val byDialog = if (peerId != null) "AND m.dialog_id = ?" else ""
            // Each query asks for offset + limit rows, enough to cut the page after merging.
            // Example: offset 20 and limit 10 ask for 30 rows per list, and merged ids 21 to 30
            // form the page. The arguments follow the placeholders' order: match, dialog, limit.
            val args = listOfNotNull(match(tokens), peerId?.toString(), (offset + limit).toString()).toTypedArray()
            ids += env.database.rawQuery(
                "SELECT m.local_id FROM messages_search s JOIN messages m ON m.local_id = s.docid " +
                    "WHERE s.body MATCH ? $byDialog ORDER BY m.weight DESC LIMIT ?", args).mapRows { it.getInt(0) }
        }
        // Hits of the first list come before those of the second, so newest-first order holds
        // within each list only.
        val page = ids.drop(offset).take(limit)
        val msgs = env.storageManager.msgsStorage.getByLocalIds(page)
        // Messages come back in page order; an id whose message is no longer stored is skipped.
        return page.mapNotNull { msgs.get(it) }
    }

    /**
     * The peers whose title has every token as a word prefix, hints first; peers only
     * stored as hints count when [withHints].
     */
    fun searchPeers(rusTokens: List<String>, engTokens: List<String>, offset: Int, withHints: Boolean, limit: Int): List<Peer> {
        val ids = LinkedHashSet<Int>()
        // is_from_search is compared as the text '1', the form putDialogsOnly writes.
        val fromSearch = if (withHints) "" else "AND is_from_search = '1'"
        listOf(rusTokens, engTokens).filter { it.isNotEmpty() }.forEach { tokens ->
            val match = tokens.joinToString(" ") { "title:$it*" }
            // The title: prefix restricts each prefix token to the title column. CAST makes
            // positions compare as numbers, and the ORDER BY puts hints (position 0 or more) first
            // in position order, then the rest: positions 2, -1, 0 come out as 0, 2, -1.
            ids += env.database.rawQuery(
                "SELECT docid FROM peers_search WHERE peers_search MATCH ? $fromSearch " +
                    "ORDER BY CAST(hint_position AS INTEGER) < 0, CAST(hint_position AS INTEGER) LIMIT ?",
                arrayOf(match, (offset + limit).toString())).mapRows { it.getInt(0) }
        }
        return ids.drop(offset).take(limit).map { Peer(it) }
    }

    /** Stores [dialogs] for the peer search, titled by their chat title or their profile's name. */
    fun putDialogs(dialogs: List<Dialog>, profiles: ProfilesSimpleInfo) {
        env.database.withTransaction { db ->
            dialogs.forEach { dialog ->
                val title = dialog.chatSettings?.title ?: profiles[dialog.id]?.name() ?: ""
                // The current hint position and flag are read and then written back, so rewriting
                // a dialog keeps them; a dialog new to the table gets -1 and '0'.
                val (hint, fromSearch) = db.rawQuery("SELECT hint_position, is_from_search FROM peers_search WHERE docid = ?",
                    arrayOf(dialog.id.toString())).mapRows { it.getInt(0) to it.getString(1) }.firstOrNull() ?: (-1 to "0")
                // The old row is deleted and a new one inserted, rather than updated in place.
                db.execSQL("DELETE FROM peers_search WHERE docid = ?", arrayOf<Any>(dialog.id))
                db.execSQL("INSERT INTO peers_search(docid, member_type, member_id, is_from_search, title, domain, hint_position) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>(dialog.id, dialog.id.getMemberType().name,
                    if (isChatPeer(dialog.id)) dialog.id else dialog.id.getMemberId(), fromSearch, title, "", hint)) // a chat has no member id
            }
        }
    }

    /** Marks [dialogs] as found by a search (not only hints). */
    fun putDialogsOnly(dialogs: List<Dialog>) = dialogs.forEach {
        env.database.execSQL("UPDATE peers_search SET is_from_search = '1' WHERE docid = ?", arrayOf<Any>(it.id))
    }

    /** Makes [dialogs] the hints, in their order. */
    fun addHints(dialogs: List<Dialog>) {
        // Every hint is cleared first, then the dialogs get positions 0, 1, 2 and so on in list
        // order, in one transaction. A dialog without a peers_search row gets no hint, since its
        // UPDATE matches nothing.
        env.database.withTransaction { db ->
            db.execSQL("UPDATE peers_search SET hint_position = -1")
            dialogs.forEachIndexed { i, d -> db.execSQL("UPDATE peers_search SET hint_position = ? WHERE docid = ?", arrayOf<Any>(i, d.id)) }
        }
    }

    /** The dialog ids of the hints, in their order, at most [limit]. */
    fun getHintIds(limit: Int): List<Int> = env.database.rawQuery(
        "SELECT docid FROM peers_search WHERE CAST(hint_position AS INTEGER) >= 0 " +
            "ORDER BY CAST(hint_position AS INTEGER) LIMIT ?", arrayOf(limit.toString())).mapRows { it.getInt(0) }

    /**
     * Turns each token into a prefix term: ["ab", "cd"] becomes "ab* cd*".
     */
    private fun match(tokens: List<String>) = tokens.joinToString(" ") { "$it*" }

    private companion object {
        const val KEY_HINTS_TIME = "search_hints_time"
    }
}
