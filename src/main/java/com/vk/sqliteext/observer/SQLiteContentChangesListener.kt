// Stand-in for the native sqliteext observer extension: the listener of committed row changes.
package com.vk.sqliteext.observer

/** Gets the row ids that a committed write added, updated and deleted in one table. */
interface SQLiteContentChangesListener {
    /**
     * Each collection holds row ids without duplicates; any of them may be empty, but a call
     * always has at least one change for the table.
     */
    fun onChanges(tableName: String, added: MutableCollection<Long>, updated: MutableCollection<Long>, deleted: MutableCollection<Long>)
}
