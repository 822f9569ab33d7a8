/*
 * Reads and writes the stored messages of all dialogs in the SQLite database of the storage
 * environment. Reads go through queryMsgs, which maps each whole row with readMsg, or through
 * queryEntries, which reads only the history columns into a lighter entry. Bulk id lookups are
 * split into chunks by queryIn. Writing a message also rewrites its attach rows and search row,
 * both keyed by its local id, so those tables follow the messages table. Ranges are chosen by
 * weight or by server id, and the gap marks set here tell callers where the stored history is not
 * contiguous.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import com.vk.core.extensions.values
import android.database.Cursor
import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.core.sqlite.getBlobValue
import com.vk.core.sqlite.getBooleanValue
import com.vk.core.sqlite.getIntOrNullValue
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getLongValue
import com.vk.core.sqlite.getStringValue
import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.f.readList
import com.vk.im.engine.internal.storage.f.readNestedLists
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.WeightRange
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.libsqliteext.withTransaction

/**
 * The messages of every dialog (messages, with message_attaches and the full-text messages_search
 * for a user's message) and what is known of each dialog's history on the server
 * (messages_history_meta). A dialog's history is ordered by weight; has_space_before/after mark a
 * gap of not loaded messages next to a message.
 */
class MsgStorageManager(private val env: StorageEnvironment) {

    /**
     * Read anew on every use, so each query goes to the database the environment holds at that
     * moment.
     */
    private val db get() = env.database

    // ---- reading ----

    private fun queryMsgs(where: String, args: Array<String>): List<Msg> =
        db.rawQuery("SELECT * FROM messages WHERE $where", args).mapRows { readMsg(it) }

    /**
     * Drops duplicates, then runs one query per chunk of 500 bound parameters to stay under
     * SQLite's limit on parameters per statement, and joins the results. An empty input runs no
     * query. extra is appended after the IN list, so it can only add a clause that has no
     * parameters.
     */
    private fun queryIn(column: String, ids: Iterable<Int>, extra: String = ""): List<Msg> =
        ids.distinct().chunked(500).flatMap { chunk ->
            queryMsgs("$column IN (${chunk.joinToString(",") { "?" }}) $extra", chunk.map { it.toString() }.toTypedArray())
        }

    fun getByLocalId(localId: Int): Msg? = queryMsgs("local_id = ?", arrayOf(localId.toString())).firstOrNull()

    /** By local id. */
    fun getByLocalIds(localIds: Iterable<Int>): SparseArray<Msg> =
        SparseArray<Msg>().also { res -> queryIn("local_id", localIds).forEach { res.put(it.localId, it) } }

    /**
     * Ids of 0 or less return null without a query, because every unsent message carries vk_id 0
     * and they would all match.
     */
    fun getByVkId(vkId: Int): Msg? = if (vkId <= 0) null else queryMsgs("vk_id = ?", arrayOf(vkId.toString())).firstOrNull()

    /** By server id. */
    fun getByVkIds(vkIds: Iterable<Int>): SparseArray<Msg> =
        SparseArray<Msg>().also { res -> queryIn("vk_id", vkIds.filter { it > 0 }).forEach { res.put(it.vkId, it) } }

    /**
     * Random id 0 is left out of the lookup, so rows whose random_id is 0 are never returned.
     */
    fun getByRandomIds(randomIds: Iterable<Int>): List<Msg> = queryIn("random_id", randomIds.filter { it != 0 })

    /** By random id, those in one of [states] only. */
    fun getByRandomIds(randomIds: Iterable<Int>, states: Collection<MsgSyncState>): SparseArray<Msg> =
        SparseArray<Msg>().also { res ->
            getByRandomIds(randomIds).forEach { if (it.syncState in states) res.put(it.randomId, it) }
        }

    /** The messages of the dialog in the sync state, oldest first. */
    /** For each of the server ids, whether the message is stored. */
    /** Whether each message is stored, by local id. */
    fun existsByLocalIds(localIds: Iterable<Int>): android.util.SparseBooleanArray {
        // Reads the stored messages whole just to test presence. Every input id gets an entry,
        // false when it is missing from the result.
        val stored = getByLocalIds(localIds)
        return android.util.SparseBooleanArray().also { r -> localIds.forEach { r.put(it, stored.indexOfKey(it) >= 0) } }
    }

    /** Whether each message is stored, by server id. */
    fun existsByVkIds(vkIds: Iterable<Int>): android.util.SparseBooleanArray {
        // getByVkIds filters out ids of 0 or less, so those always come out false here.
        val stored = getByVkIds(vkIds)
        return android.util.SparseBooleanArray().also { r -> vkIds.forEach { r.put(it, stored.indexOfKey(it) >= 0) } }
    }

    /** The server ids of the stored messages, by local id (0: not sent yet). */
    fun getLocalIdToVkIdMap(localIds: Iterable<Int>): android.util.SparseIntArray {
        // Only local ids found in storage get an entry. SparseIntArray.get returns 0 for a missing
        // key, so a lookup cannot tell an absent message from an unsent one.
        val stored = getByLocalIds(localIds)
        return android.util.SparseIntArray().also { r -> for (i in 0 until stored.size()) r.put(stored.keyAt(i), stored.valueAt(i).vkId) }
    }

    /**
     * Reads only the vk_id column: every id is first set to false, then each id the database
     * returns is set to true. Ids are not filtered, so 0 is queried like any other id.
     */
    fun checkExist(vkIds: Iterable<Int>): android.util.SparseBooleanArray {
        val result = android.util.SparseBooleanArray()
        vkIds.forEach { result.put(it, false) }
        // Ids are not deduplicated here, so a repeated id only repeats a true.
        vkIds.toList().chunked(500).forEach { chunk ->
            db.rawQuery("SELECT vk_id FROM messages WHERE vk_id IN (${chunk.joinToString(",") { "?" }})",
                chunk.map { it.toString() }.toTypedArray()).mapRows { it.getInt(0) }.forEach { result.put(it, true) }
        }
        return result
    }

    /** Messages with this server id (0: not sent yet) take the storage phase [version]: they stay current. */
    fun updateVersion(vkId: Int, version: Int) {
        // phase_id is the value isAlreadyRead later matches against.
        db.execSQL("UPDATE messages SET phase_id = ? WHERE vk_id = ?", arrayOf<Any>(version, vkId))
    }

    /** The local id of the message with this server id, if stored. */
    fun getLocalIdByVkId(vkId: Int): Int? =
        db.rawQuery("SELECT local_id FROM messages WHERE vk_id = ?", arrayOf(vkId.toString())).mapRows { it.getInt(0) }.firstOrNull()

    fun setHiddenByVkId(vkId: Int, hidden: Boolean) {
        // Booleans are stored as 1 and 0, the form readMsg reads back.
        db.execSQL("UPDATE messages SET is_hidden = ? WHERE vk_id = ?", arrayOf<Any>(if (hidden) 1 else 0, vkId))
    }

    /** The server's listened mark of a voice message. */
    fun setListenedByVkId(vkId: Int, listened: Boolean) {
        db.execSQL("UPDATE messages SET is_listened_server = ? WHERE vk_id = ?", arrayOf<Any>(if (listened) 1 else 0, vkId))
    }

    /** The message that holds the attach of local id [attachLocalId], if one is stored. */
    fun getByAttachLocalId(attachLocalId: Int): Msg? {
        // Only the first matching attach row is taken; the result is null when the attach is not
        // stored.
        val localId = db.rawQuery("SELECT msg_local_id FROM message_attaches WHERE attach_local_id = ? LIMIT 1",
            arrayOf(attachLocalId.toString())).mapRows { it.getInt(0) }.firstOrNull() ?: return null
        return getByLocalId(localId)
    }

    /** The messages that hold the attach ([type], [contentId], [ownerId]). */
    fun findMsgsWithAttach(type: Class<out com.vk.im.engine.models.attaches.Attach>, contentId: Int, ownerId: Int): List<Msg> {
        // The attach class is turned into its stored content_type id. DISTINCT then collects each
        // message's local id once, even when the message holds the attach twice.
        val typeId = AttachDbUtils.instance.getTypeIdByClass(type)
        val localIds = db.rawQuery("SELECT DISTINCT msg_local_id FROM message_attaches WHERE content_type = ? AND content_id = ? AND content_owner_id = ?",
            arrayOf(typeId.toString(), contentId.toString(), ownerId.toString())).mapRows { it.getInt(0) }
        return getByLocalIds(localIds).values()
    }

    fun getBySyncState(dialogId: Int, state: MsgSyncState): List<Msg> =
        queryMsgs("dialog_id = ? AND sync_state = ? ORDER BY weight", arrayOf(dialogId.toString(), state.state.toString()))

    /** The entries of the dialog's messages on their way to the server (not in the DONE state), newest first. */
    fun getSyncingEntries(dialogId: Int): List<MsgHistoryEntryStorageModel> =
        queryEntries("dialog_id = ? AND sync_state != ? ORDER BY weight DESC", arrayOf(dialogId.toString(), MsgSyncState.DONE.state.toString()))

    /** How many incoming messages of the dialog come after [tillVkId]: those unread when it is the read mark. */
    fun calculateReadTill(dialogId: Int, tillVkId: Int): Int =
        db.rawQuery("SELECT COUNT(*) FROM messages WHERE dialog_id = ? AND is_incoming = 1 AND vk_id > ?",
            arrayOf(dialogId.toString(), tillVkId.toString())).mapRows { it.getInt(0) }.first()

    /** The newest message of the dialog that is not hidden. */
    fun getLatest(dialogId: Int): Msg? =
        queryMsgs("dialog_id = ? AND is_hidden = 0 ORDER BY weight DESC LIMIT 1", arrayOf(dialogId.toString())).firstOrNull()

    /**
     * COUNT(*) always yields exactly one row, so first() cannot fail here.
     */
    fun getCount(dialogId: Int): Int =
        db.rawQuery("SELECT COUNT(*) FROM messages WHERE dialog_id = ?", arrayOf(dialogId.toString())).mapRows { it.getInt(0) }.first()

    fun getCount(): Int = db.rawQuery("SELECT COUNT(*) FROM messages", null).mapRows { it.getInt(0) }.first()

    /** The incoming messages of a dialog with server ids from [fromVkId] to [tillVkId]. */
    fun countUnreadBetween(dialogId: Int, fromVkId: Int, tillVkId: Int): Int =
        db.rawQuery("SELECT COUNT(*) FROM messages WHERE dialog_id = ? AND is_incoming = 1 AND vk_id BETWEEN ? AND ?",
            arrayOf(dialogId.toString(), fromVkId.toString(), tillVkId.toString())).mapRows { it.getInt(0) }.first()

    /** True when no incoming message of this storage phase from [fromVkId] to [tillVkId] is there to read. */
    fun isAlreadyRead(dialogId: Int, fromVkId: Int, tillVkId: Int, phaseId: Int): Boolean =
        fromVkId > tillVkId || db.rawQuery("SELECT COUNT(*) FROM messages WHERE dialog_id = ? AND is_incoming = 1 AND vk_id BETWEEN ? AND ? AND phase_id = ?",
            arrayOf(dialogId.toString(), fromVkId.toString(), tillVkId.toString(), phaseId.toString())).mapRows { it.getInt(0) }.first() == 0

    /**
     * Up to [count] messages of the dialog from [centerWeight] on in [direction] (the message at
     * that weight included), nearest first.
     */
    fun getHistoryMsgs(dialogId: Int, centerWeight: Weight, direction: Direction, count: Int): List<Msg> {
        // BEFORE reads weights at or below the center, newest first; any other direction reads
        // weights at or above it, oldest first. Example: weights 8, 9, 10, 11, center 10, count 2:
        // BEFORE gives 10, 9 and AFTER gives 10, 11, so the center message comes back in both.
        val (sign, order) = if (direction == Direction.BEFORE) "<=" to "DESC" else ">=" to "ASC"
        // Only the sign and order are spliced into the SQL text, and they come from the two fixed
        // pairs above; all values are bound.
        return queryMsgs("dialog_id = ? AND weight $sign ? ORDER BY weight $order LIMIT ?",
            arrayOf(dialogId.toString(), centerWeight.value.toString(), count.toString()))
    }

    // ---- history entries ----

    private fun queryEntries(where: String, args: Array<String>): List<MsgHistoryEntryStorageModel> =
        db.rawQuery("SELECT dialog_id, local_id, vk_id, is_hidden, weight, has_space_before, has_space_after, phase_id " +
            "FROM messages WHERE $where", args).mapRows {
            // Columns are read by position, so the SELECT list above must keep this order: dialog,
            // local id, vk id, hidden, weight, both gap marks, phase.
            MsgHistoryEntryStorageModel(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3) != 0, Weight(it.getLong(4)),
                it.getInt(5) != 0, it.getInt(6) != 0, it.getInt(7))
        }

    /** Like [getHistoryMsgs], the entries only. */
    fun getHistory(dialogId: Int, centerWeight: Weight, direction: Direction, count: Int): List<MsgHistoryEntryStorageModel> {
        // Same bounds and ordering as getHistoryMsgs, but only the history columns are read.
        val (sign, order) = if (direction == Direction.BEFORE) "<=" to "DESC" else ">=" to "ASC"
        return queryEntries("dialog_id = ? AND weight $sign ? ORDER BY weight $order LIMIT ?",
            arrayOf(dialogId.toString(), centerWeight.value.toString(), count.toString()))
    }

    /** The entry of the message with the server id. */
    fun findHistoryEntry(vkId: Int): MsgHistoryEntryStorageModel? =
        if (vkId <= 0) null else queryEntries("vk_id = ? LIMIT 1", arrayOf(vkId.toString())).firstOrNull()

    /**
     * Null when no message of the dialog sits exactly at this weight.
     */
    fun findExact(dialogId: Int, weight: Weight): MsgHistoryEntryStorageModel? =
        queryEntries("dialog_id = ? AND weight = ? LIMIT 1", arrayOf(dialogId.toString(), weight.value.toString())).firstOrNull()

    /** The nearest entries before and after the weight (the one at it excluded). */
    fun findNearest(dialogId: Int, weight: Weight): Pair<MsgHistoryEntryStorageModel?, MsgHistoryEntryStorageModel?> {
        // Strict bounds keep the message at the weight out of both sides. Each side is null at the
        // end of the stored history.
        val before = queryEntries("dialog_id = ? AND weight < ? ORDER BY weight DESC LIMIT 1",
            arrayOf(dialogId.toString(), weight.value.toString())).firstOrNull()
        val after = queryEntries("dialog_id = ? AND weight > ? ORDER BY weight ASC LIMIT 1",
            arrayOf(dialogId.toString(), weight.value.toString())).firstOrNull()
        return before to after
    }

    /** The nearest entries with a server id before and after [vkId] (the message itself excluded). */
    fun findNearest(dialogId: Int, vkId: Int): Pair<MsgHistoryEntryStorageModel?, MsgHistoryEntryStorageModel?> {
        // vk_id > 0 keeps unsent messages, whose vk_id is 0, out of the before side. The after
        // side excludes them whenever vkId is not negative.
        val before = queryEntries("dialog_id = ? AND vk_id > 0 AND vk_id < ? ORDER BY vk_id DESC LIMIT 1",
            arrayOf(dialogId.toString(), vkId.toString())).firstOrNull()
        val after = queryEntries("dialog_id = ? AND vk_id > ? ORDER BY vk_id ASC LIMIT 1",
            arrayOf(dialogId.toString(), vkId.toString())).firstOrNull()
        return before to after
    }

    /** The weights that the range covers in the dialog's stored history; null when it covers no message. */
    fun findRange(args: MsgRangeArgs): WeightRange? {
        // A weight range is returned as given, without checking that any stored message falls
        // inside it.
        if (args.sinceWeight != null && args.tillWeight != null) {
            return WeightRange(args.sinceWeight, args.tillWeight)
        }
        // A local id takes precedence over the server id range; either way the database supplies
        // the weights.
        val (where, whereArgs) = if (args.localId != 0) {
            "local_id = ?" to arrayOf(args.localId.toString())
        } else {
            "dialog_id = ? AND vk_id BETWEEN ? AND ?" to arrayOf(args.dialogId.toString(), args.sinceVkId.toString(), args.tillVkId.toString())
        }
        // MIN and MAX over no rows still return one row of NULLs, which becomes null here.
        // Example: server ids 5 to 9 stored at weights 40, 42 and 45 give the range 40 to 45.
        return db.rawQuery("SELECT MIN(weight), MAX(weight) FROM messages WHERE $where", whereArgs).mapRows {
            if (it.isNull(0)) null else WeightRange(Weight(it.getLong(0)), Weight(it.getLong(1)))
        }.firstOrNull()
    }

    /**
     * Null when the dialog has no meta row or its value is NULL. Otherwise returns the stored flag
     * and the phase it was recorded in.
     */
    fun onServerIsEmpty(dialogId: Int): MsgHistoryOnServerIsEmpty? =
        db.rawQuery("SELECT server_is_empty_value, server_is_empty_phase FROM messages_history_meta WHERE dialog_id = ? " +
            "AND server_is_empty_value IS NOT NULL", arrayOf(dialogId.toString()))
            .mapRows { MsgHistoryOnServerIsEmpty(dialogId, it.getInt(0) != 0, it.getInt(1)) }.firstOrNull()

    // ---- writing ----

    /**
     * Writes the messages whole (a message with the local id of a stored one replaces it); a
     * message without a local id gets a new one.
     */
    fun saveMessages(msgs: Collection<Msg>) {
        // An empty collection opens no transaction.
        if (msgs.isEmpty()) return
        db.withTransaction { db ->
            val msgStmt = MsgDbWriter.compileMsgReplaceStatement(db)
            // All three statements are compiled once for the whole batch and rebound for each
            // message.
            val searchStmt = MsgDbWriter.compileSearchReplaceStatement(db)
            val attachStmt = MsgDbWriter.compileAttachInsertStatement(db)
            for (msg in msgs) {
                // A local id of 0 or less gets a fresh id from the system storage. The id is
                // written into the caller's message object, so the caller sees the id the message
                // was stored under.
                if (msg.localId <= 0) msg.localId = env.storageManager.systemStorage.generateId()
                MsgDbWriter.bindMsg(msgStmt, msg)
                msgStmt.executeInsert()
                // The old attach and search rows for this local id are removed before anything new
                // is added. A replaced message therefore keeps none of its former attaches or
                // text, and a message that is not a MsgFromUser ends up with neither.
                db.execSQL("DELETE FROM message_attaches WHERE msg_local_id = ?", arrayOf<Any>(msg.localId))
                db.execSQL("DELETE FROM messages_search WHERE docid = ?", arrayOf<Any>(msg.localId))
                // Only a user's message gets a search row and attach rows. The search row's docid
                // is the local id, which is what SearchStorageManager's join on m.local_id =
                // s.docid relies on.
                if (msg is MsgFromUser) {
                    MsgDbWriter.bindMsgFromUserKeys(searchStmt, msg)
                    searchStmt.executeInsert()
                    msg.forEachAttach(true) { attach ->
                        MsgDbWriter.bindAttach(attachStmt, msg.localId, attach)
                        attachStmt.executeInsert()
                    }
                }
            }
            // The statements are closed inside the transaction, after the last message is written.
            msgStmt.close()
            searchStmt.close()
            attachStmt.close()
        }
    }

    fun save(msg: Msg) = saveMessages(listOf(msg))

    /** Writes the messages that are stored already (by local id); the others are left out. */
    fun updateMessages(msgs: Collection<Msg>) {
        // All local ids are looked up in one query; a message whose local id is not stored is
        // dropped, not inserted.
        val stored = getByLocalIds(msgs.map { it.localId })
        saveMessages(msgs.filter { stored.get(it.localId) != null })
    }

    fun deleteByLocalIds(localIds: Iterable<Int>) {
        // For each id, the attach and search rows are deleted before the message row, and all ids
        // share one transaction.
        db.withTransaction { db ->
            localIds.forEach { id ->
                db.execSQL("DELETE FROM message_attaches WHERE msg_local_id = ?", arrayOf<Any>(id))
                db.execSQL("DELETE FROM messages_search WHERE docid = ?", arrayOf<Any>(id))
                db.execSQL("DELETE FROM messages WHERE local_id = ?", arrayOf<Any>(id))
            }
        }
    }

    /** Deletes the dialog's messages with weights in [since, till], but those in the [exclude] state. */
    fun deleteRange(dialogId: Int, since: Weight, till: Weight, exclude: MsgSyncState? = null) {
        // The sync_state clause and its argument are added together; listOfNotNull drops the
        // argument when exclude is null, so placeholders and values stay matched. Example: with
        // exclude = DONE, only the range's messages in other states are deleted.
        val ids = db.rawQuery("SELECT local_id FROM messages WHERE dialog_id = ? AND weight BETWEEN ? AND ?" +
            (if (exclude != null) " AND sync_state != ?" else ""),
            listOfNotNull(dialogId.toString(), since.value.toString(), till.value.toString(), exclude?.state?.toString()).toTypedArray())
            .mapRows { it.getInt(0) }
        // Deleting through deleteByLocalIds also clears each message's attach and search rows.
        deleteByLocalIds(ids)
    }

    /** Sets the gap marks of every message of the dialog with weights in [since, till]. */
    fun setSpaces(dialogId: Int, since: Weight, till: Weight, hasSpaceBefore: Boolean, hasSpaceAfter: Boolean) {
        // Both bounds are inclusive, so the messages at since and till get the same marks as those
        // between them.
        db.execSQL("UPDATE messages SET has_space_before = ?, has_space_after = ? WHERE dialog_id = ? AND weight BETWEEN ? AND ?",
            arrayOf<Any>(if (hasSpaceBefore) 1 else 0, if (hasSpaceAfter) 1 else 0, dialogId, since.value, till.value))
    }

    /** The messages of the dialog with server ids in [fromVkId, toVkId] have no gaps between them. */
    fun setHistoryRange(dialogId: Int, fromVkId: Int, toVkId: Int) {
        // BETWEEN is inclusive, so the two end messages lose their outer marks too.
        db.execSQL("UPDATE messages SET has_space_before = 0, has_space_after = 0 WHERE dialog_id = ? AND vk_id BETWEEN ? AND ?",
            arrayOf<Any>(dialogId, fromVkId, toVkId))
    }

    /**
     * Changes the mark of this one message only; its neighbours keep theirs.
     */
    fun setHasSpaceBefore(localId: Int, value: Boolean) {
        db.execSQL("UPDATE messages SET has_space_before = ? WHERE local_id = ?", arrayOf<Any>(if (value) 1 else 0, localId))
    }

    fun setHasSpaceAfter(localId: Int, value: Boolean) {
        db.execSQL("UPDATE messages SET has_space_after = ? WHERE local_id = ?", arrayOf<Any>(if (value) 1 else 0, localId))
    }

    fun setHistoryEmpty(info: MsgHistoryOnServerIsEmpty) {
        // The flag is stored as 1 or 0, which onServerIsEmpty reads back as a Boolean along with
        // the phase.
        db.execSQL("REPLACE INTO messages_history_meta(dialog_id, server_is_empty_value, server_is_empty_phase) VALUES(?,?,?)",
            arrayOf<Any>(info.dialogId, if (info.isOnServerEmpty) 1 else 0, info.phase))
    }

    fun setSyncState(localId: Int, state: MsgSyncState) {
        // The enum is stored as its int state, which readMsg turns back with MsgSyncState.fromInt.
        db.execSQL("UPDATE messages SET sync_state = ? WHERE local_id = ?", arrayOf<Any>(state.state, localId))
    }

    /**
     * The messages holding a voice message listened neither here nor on the server, sent at
     * [sinceTime] (ms) or later, oldest first; only [from]'s when given.
     */
    fun getNotListenedAudioMsgs(sinceTime: Long, from: Member?): List<Msg> =
        queryMsgs("IFNULL(is_listened_server, 0) = 0 AND IFNULL(is_listened_local, 0) = 0 AND time >= ? AND $HAS_AUDIO_MSG" +
            (if (from != null) " AND from_member_type = ? AND from_member_id = ?" else "") + " ORDER BY time",
            listOfNotNull(sinceTime.toString(), audioMsgType.toString(), from?.type?.typeAsInt?.toString(), from?.id?.toString()).toTypedArray())

    /** The dialog's messages holding a voice message after [weight], oldest first. */
    fun getAudioMsgsAfter(dialogId: Int, weight: Long): List<Msg> =
        queryMsgs("dialog_id = ? AND weight > ? AND $HAS_AUDIO_MSG ORDER BY weight", arrayOf(dialogId.toString(), weight.toString(), audioMsgType.toString()))

    /**
     * Computed on every access. Its value fills the ? inside HAS_AUDIO_MSG, so it must sit in the
     * argument list at the position where that fragment sits in the query: in
     * getNotListenedAudioMsgs that is after sinceTime and before the member filter.
     */
    private val audioMsgType get() = AttachDbUtils.instance.getTypeIdByClass(com.vk.im.engine.models.attaches.AttachAudioMsg::class.java)

    /** Marks the voice message as listened here. */
    fun setListened(localId: Int, listened: Boolean) {
        // Sets only the local mark; getNotListenedAudioMsgs returns a message only when both marks
        // are 0, with NULL counting as 0.
        db.execSQL("UPDATE messages SET is_listened_local = ? WHERE local_id = ?", arrayOf<Any>(if (listened) 1 else 0, localId))
    }

    /** Deletes every message and every history mark. */
    fun clear() {
        // Deletes the child tables first, then the messages, then the per-dialog meta, all in one
        // transaction.
        db.withTransaction { db ->
            db.execSQL("DELETE FROM message_attaches")
            db.execSQL("DELETE FROM messages_search")
            db.execSQL("DELETE FROM messages")
            db.execSQL("DELETE FROM messages_history_meta")
        }
    }

    // ---- row to message ----

    private fun readMember(type: Int?, id: Int?): Member =
        if (type == null || id == null) Member() else Member(MemberType.fromTypeAsInt(type), id)

    /**
     * Builds a message from a row of SELECT * on messages. The type column picks the subclass, the
     * shared columns are copied, and each subclass then reads the columns only it uses. Columns
     * are read by name, so any query feeding this must select all of them.
     */
    private fun readMsg(c: Cursor): Msg {
        val type = MsgDbType.fromId(c.getIntValue("type"))
        // The member columns may be NULL, in which case readMember gives an empty Member.
        val msg = type.create(readMember(c.getIntOrNullValue("member_type"), c.getIntOrNullValue("member_id")))
        msg.localId = c.getIntValue("local_id")
        msg.vkId = c.getIntValue("vk_id")
        msg.dialogId = c.getIntValue("dialog_id")
        msg.cnvMsgId = c.getIntValue("cnv_msg_id")
        msg.randomId = c.getIntValue("random_id")
        msg.time = c.getLongValue("time")
        msg.weight = Weight(c.getLongValue("weight"))
        msg.from = readMember(c.getIntValue("from_member_type"), c.getIntValue("from_member_id"))
        msg.isIncoming = c.getBooleanValue("is_incoming")
        msg.isImportant = c.getBooleanValue("is_important")
        msg.isHidden = c.getBooleanValue("is_hidden")
        msg.isEdited = c.getBooleanValue("is_edited")
        msg.syncState = MsgSyncState.fromInt(c.getIntValue("sync_state"))
        msg.hasSpaceBefore = c.getBooleanValue("has_space_before")
        msg.hasSpaceAfter = c.getBooleanValue("has_space_after")
        msg.expireTtl = c.getIntValue("expire_ttl")
        msg.deleteTtl = c.getIntValue("delete_ttl")
        msg.isExpired = c.getBooleanValue("is_expired")
        msg.isSilent = c.getBooleanValue("is_silent")
        msg.phaseId = c.getIntValue("phase_id")
        when (msg) {
            is MsgFromUser -> {
                // Missing text becomes an empty string and missing lists an empty ArrayList, so
                // callers need no null checks on these fields.
                msg.title = c.getStringValue("title") ?: ""
                msg.body = c.getStringValue("body") ?: ""
                msg.payload = c.getStringValue("payload") ?: ""
                // Attaches and nested messages are stored as serialized blobs and unmarshalled
                // with the model classes' class loader.
                msg.attachList = c.getBlobValue("attach")?.let { Serializer.unmarshallList<Attach>(it, Attach::class.java.classLoader) } ?: ArrayList()
                msg.nestedList = c.getBlobValue("nested")?.let { Serializer.unmarshallList<NestedMsg>(it, NestedMsg::class.java.classLoader) } ?: ArrayList()
                msg.isListenedServer = c.getBooleanValue("is_listened_server")
                msg.isListenedLocal = c.getBooleanValue("is_listened_local")
                msg.ref = c.getStringValue("ref") ?: ""
                msg.refSource = c.getStringValue("ref_source") ?: ""
                // A keyboard is built only when keyboard_exists is set, and its author only when
                // the author type is not NULL.
                if (c.getBooleanValue("keyboard_exists")) {
                    msg.keyboard = BotKeyboard(
                        author = c.getIntOrNullValue("keyboard_author_type")?.let { readMember(it, c.getIntOrNullValue("keyboard_author_id")) },
                        oneTime = c.getBooleanValue("keyboard_one_time"),
                        columnCount = c.getIntValue("keyboard_column_count"),
                        buttons = c.getBlobValue("keyboard_buttons")?.let { readNestedLists(it, BotButton::class.java) } ?: emptyList())
                }
                // Unlike the lists above, the carousel stays null when no blob is stored.
                msg.carouselItems = c.getBlobValue("carousel")?.let { readList(it, CarouselItem::class.java) }
            }
            is MsgChatCreate -> msg.chatTitle = c.getStringValue("title") ?: ""
            is MsgChatTitleUpdate -> msg.title = c.getStringValue("title") ?: ""
            is MsgChatAvatarUpdate -> msg.avatar = c.getBlobValue("avatar")
                ?.let { Serializer.unmarshall<ImageList>(it, ImageList::class.java.classLoader) } ?: ImageList()
        }
        return msg
    }

    private companion object {
        /** The message holds an attach of the type of the query's next parameter. */
        const val HAS_AUDIO_MSG = "local_id IN (SELECT msg_local_id FROM message_attaches WHERE content_type = ?)"
    }
}
