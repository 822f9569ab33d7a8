/*
 * Reads and writes each filter's dialog list state in SQLite: the page query over dialogs, the
 * local dialog count, how far the list was loaded, and the server count. history and countLocal
 * share the WHERE fragment from filterClause, so a filter selects the same dialogs in both. meta,
 * count and putCount key their rows by the filter's ordinal. incrementCount builds on count and
 * putCount, and uses the local count when no server count is stored. clear empties the meta and
 * count tables together.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.internal.storage.models.DialogsHistoryEntryStorageModel
import com.vk.im.engine.internal.storage.models.DialogsHistoryMetaStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.libsqliteext.withTransaction

/**
 * The dialog list of each filter: dialogs ordered by the weight of their latest visible message,
 * how far the list was loaded from the server (dialogs_history_meta) and its count
 * (dialogs_history_count).
 */
class DialogsHistoryStorageManager(private val env: StorageEnvironment) {

    /**
     * A getter with no backing field, so every use reads env.database again rather than holding
     * one instance.
     */
    private val db get() = env.database

    /**
     * Returns a boolean SQL fragment over alias d. For ALL it is the literal 1, which is true for
     * every row, so the "AND" that history appends after it still parses.
     */
    private fun filterClause(filter: DialogsFilter): String = when (filter) {
        DialogsFilter.ALL -> "1"
        DialogsFilter.MAIN -> "d.msg_request_status_desired <> 1"
        DialogsFilter.UNREAD -> "(d.count_unread > 0 OR d.count_unread_local > 0)"
        DialogsFilter.REQUESTS -> "d.msg_request_status_desired = 1"
        DialogsFilter.BUSINESS_NOTIFY -> "d.business_notify_info_dialog_id IS NOT NULL"
    }

    /**
     * The dialogs of the filter whose latest message lies from [startWeight] on in [direction]
     * down or up to [endWeight], nearest first, at most [limit].
     */
    fun history(startWeight: Weight, filter: DialogsFilter, direction: Direction, endWeight: Weight? = null,
                limit: Int = Int.MAX_VALUE): List<DialogsHistoryEntryStorageModel> {
        // With BEFORE the page walks down from startWeight, so endWeight is the lower bound;
        // otherwise it walks up and endWeight is the upper bound. For example, BEFORE with start
        // 100 and end 40 keeps weights 40 to 100, highest first. A null endWeight adds no bound.
        val before = direction == Direction.BEFORE
        val bound = endWeight?.let { if (before) "AND m.weight >= ${it.value}" else "AND m.weight <= ${it.value}" } ?: ""
        // The subquery picks each dialog's newest message that is not hidden. A dialog with no
        // such message finds no join partner and drops out of the inner join. The limit is bound
        // as text, like the start weight.
        return db.rawQuery(
            "SELECT d.id, m.local_id, m.vk_id, m.weight FROM dialogs d JOIN messages m ON m.local_id = " +
                "(SELECT local_id FROM messages WHERE dialog_id = d.id AND is_hidden = 0 ORDER BY weight DESC LIMIT 1) " +
                "WHERE ${filterClause(filter)} AND m.weight ${if (before) "<=" else ">="} ? $bound " +
                "ORDER BY m.weight ${if (before) "DESC" else "ASC"} LIMIT ?",
            arrayOf(startWeight.value.toString(), limit.toString())
        ).mapRows { DialogsHistoryEntryStorageModel(it.getInt(0), it.getInt(1), it.getInt(2), Weight(it.getLong(3))) }
    }

    /** The number of stored dialogs that the filter takes. */
    fun countLocal(filter: DialogsFilter): Int =
        db.rawQuery("SELECT COUNT(*) FROM dialogs d WHERE ${filterClause(filter)}", null).mapRows { it.getInt(0) }.first()

    /**
     * Null when the filter has no meta row. Rows are keyed by the enum ordinal, so reordering
     * DialogsFilter would point stored rows at other filters.
     */
    fun meta(filter: DialogsFilter): DialogsHistoryMetaStorageModel? =
        db.rawQuery("SELECT oldest_weight, fully_fetched, phase_id FROM dialogs_history_meta WHERE filter_id = ?", arrayOf(filter.ordinal.toString()))
            .mapRows { DialogsHistoryMetaStorageModel(filter, Weight(it.getLong(0)), it.getInt(1) != 0, it.getInt(2)) }.firstOrNull()

    /**
     * All metas are written in one transaction. A meta whose filter is null is skipped.
     */
    fun save(metas: Collection<DialogsHistoryMetaStorageModel>) {
        db.withTransaction { db ->
            metas.forEach { m ->
                val filter = m.filter ?: return@forEach
                db.execSQL("REPLACE INTO dialogs_history_meta(filter_id, oldest_weight, fully_fetched, phase_id) VALUES(?,?,?,?)",
                    arrayOf<Any>(filter.ordinal, m.oldestWeight.value, if (m.fullyFetched) 1 else 0, m.phaseId))
            }
        }
    }

    /**
     * Null when no server count was ever stored for the filter. countLocal, by contrast, counts
     * stored dialog rows.
     */
    fun count(filter: DialogsFilter): DialogsCountStorageModel? =
        db.rawQuery("SELECT count, phase_id FROM dialogs_history_count WHERE filter_id = ?", arrayOf(filter.ordinal.toString()))
            .mapRows { DialogsCountStorageModel(filter, it.getInt(0), it.getInt(1)) }.firstOrNull()

    /** Told of each count written, with the one it replaced. */
    private val countTrigger by lazy { env.createTrigger(DialogsCountStorageModel::class.java) }

    fun putCount(count: DialogsCountStorageModel) {
        // The previous count is queried only when a trigger exists, so writes with no listener
        // cost one statement. The trigger receives null as the old value when no row existed
        // before.
        val old = if (countTrigger == null) null else count(count.filter)
        db.execSQL("REPLACE INTO dialogs_history_count(filter_id, count, phase_id) VALUES(?,?,?)",
            arrayOf<Any>(count.filter.ordinal, count.count, count.phase))
        countTrigger?.replace(listOf(StorageModelReplacement(old, count)))
    }

    /** Moves the server's count of the filter by [delta] (not below 0), stamped with [phase]. */
    fun incrementCount(filter: DialogsFilter, delta: Int, phase: Int) {
        // For example, with no stored count, 3 matching local dialogs and a delta of -5, max(0,
        // -2) stores 0.
        val count = count(filter)?.count ?: countLocal(filter)
        putCount(DialogsCountStorageModel(filter, maxOf(0, count + delta), phase))
    }

    /** Forgets how far every list was loaded and its counts, so they are loaded again. */
    fun clear() {
        // Both deletes share one transaction, so a failure leaves neither table half cleared.
        db.withTransaction { db ->
            db.execSQL("DELETE FROM dialogs_history_meta")
            db.execSQL("DELETE FROM dialogs_history_count")
        }
    }
}
