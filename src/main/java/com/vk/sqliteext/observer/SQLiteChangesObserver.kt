// Stand-in for the native sqliteext observer extension (libsqliteobserver.so), which no registry
// serves: it records row changes with temporary triggers of android.database.sqlite and hands them
// to the listeners once the write or its outermost transaction has ended.
package com.vk.sqliteext.observer

import io.requery.android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each database gets one observer, made on first use and kept in its observer property. Every call
 * reruns prepare, so tables created since the last call get triggers too.
 */
fun SQLiteDatabase.addChangesListener(listener: SQLiteContentChangesListener) {
    // Locking on the database keeps two threads from each making an observer.
    synchronized(this) {
        val current = observer ?: SQLiteChangesObserver(this).also { observer = it }
        current.listeners += listener
        current.prepare()
    }
}

fun SQLiteDatabase.removeChangesListener(listener: SQLiteContentChangesListener) {
    synchronized(this) {
        // Removing the last listener leaves the observer and its triggers in place.
        observer?.listeners?.remove(listener)
    }
}

class SQLiteChangesObserver(private val database: SQLiteDatabase) {

    /**
     * Copy-on-write, so dispatch can iterate while listeners are added or removed on other
     * threads.
     */
    val listeners = CopyOnWriteArrayList<SQLiteContentChangesListener>()

    /** Puts a trigger on each plain table that has none yet (tables made again lose theirs). */
    fun prepare() {
        val db = database.delegate
        // The temporary table is seen only by this connection and goes away when it closes; op is
        // 0 for insert, 1 for update and 2 for delete.
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS sqliteext_changes (tbl TEXT, op INTEGER, row INTEGER)")
        val virtual = ArrayList<String>()
        val tables = ArrayList<String>()
        db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table'", null).use {
            while (it.moveToNext()) {
                val name = it.getString(0)
                // A table whose sql starts with CREATE VIRTUAL is set aside; a null sql counts as
                // a plain table.
                if ((it.getString(1) ?: "").startsWith("CREATE VIRTUAL", ignoreCase = true)) virtual += name else tables += name
            }
        }
        for (table in tables) {
            // Skips SQLite's own tables, Android's metadata table and tables named after a virtual
            // table. With a virtual table fts, the table fts_content is skipped.
            if (table.startsWith("sqlite_") || table == "android_metadata" || virtual.any { table.startsWith(it + "_") }) continue
            for ((op, event, row) in listOf(Triple(0, "INSERT", "new"), Triple(1, "UPDATE", "new"), Triple(2, "DELETE", "old"))) {
                // IF NOT EXISTS makes a repeated prepare add nothing. The name
                // sqliteext_<table>_<op> is one per table and event. The delete trigger reads
                // old.rowid because a deleted row has no new one.
                db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS sqliteext_${table}_$op AFTER $event ON main.\"$table\" " +
                    "BEGIN INSERT INTO sqliteext_changes VALUES ('$table', $op, $row.rowid); END")
            }
        }
    }

    /** Hands the recorded changes to the listeners, one call a table, and forgets them. */
    fun dispatch() {
        val db = database.delegate
        // Keeps one entry per table in first-seen order, each holding three sets indexed by op.
        // The sets drop duplicates: two updates of row 5 give one id.
        val changes = LinkedHashMap<String, Array<MutableCollection<Long>>>()
        // The temporary table lives on the connection that writes; with write-ahead logging a
        // read outside a transaction may take another connection, so the read is in one.
        db.beginTransactionNonExclusive()
        try {
            db.rawQuery("SELECT tbl, op, row FROM sqliteext_changes", null).use {
                while (it.moveToNext()) {
                    val sets = changes.getOrPut(it.getString(0)) { Array(3) { LinkedHashSet<Long>() } }
                    // The op value indexes the array directly, so it must stay 0 to 2, as the
                    // triggers write it.
                    sets[it.getInt(1)].add(it.getLong(2))
                }
            }
            // Clearing in the same transaction as the read keeps the same rows from being handed
            // out twice; with nothing recorded, no delete runs.
            if (changes.isNotEmpty()) db.execSQL("DELETE FROM sqliteext_changes")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Listeners are called only after the transaction has ended, so they may read or write the
        // database themselves.
        if (changes.isEmpty()) return
        for ((table, sets) in changes) {
            // Every listener gets the same collections for a table, so one listener changing them
            // is seen by the next.
            listeners.forEach { it.onChanges(table, sets[0], sets[1], sets[2]) }
        }
    }
}
