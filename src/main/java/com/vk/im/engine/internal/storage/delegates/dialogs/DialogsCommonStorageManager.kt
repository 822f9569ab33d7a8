/*
 * Moves a dialog's stored data from one id to another, and reads and writes a key-value flag about
 * deleting for everyone. changeId runs a fixed list of SQL statements inside one withTransaction
 * block; the flag getter and setter share the key dialogs_delete_for_all_flag.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs

import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.libsqliteext.withTransaction

class DialogsCommonStorageManager(private val storageEnvironment: StorageEnvironment) {

    companion object
    fun getDeleteForAllFlag(): Boolean? {
        return storageEnvironment.storageManager.keyValueStorage
            .getBoolean("dialogs_delete_for_all_flag")
    }

    /**
     * For each table, rows already under newId are deleted first and then rows under oldId are
     * relabelled to newId. For example, changeId(5, 7) drops dialog 7's data and relabels dialog
     * 5's. Search and attachment rows for newId's messages are removed before the messages
     * themselves, because their subqueries read messages.dialog_id. If oldId equals newId, the
     * deletes remove that dialog's rows and the updates match nothing.
     */
    fun changeId(oldId: Int, newId: Int) {
        val sqlStatements = listOf(
            "DELETE FROM dialogs WHERE id = $newId",
            "DELETE FROM dialog_pinned_msg_attaches WHERE dialog_id = $newId",
            "UPDATE dialogs SET id = $newId WHERE id = $oldId",
            "UPDATE dialog_pinned_msg_attaches SET dialog_id = $newId WHERE dialog_id = $oldId",
            "DELETE FROM dialog_members WHERE dialog_id = $newId",
            "DELETE FROM dialog_members_meta WHERE dialog_id = $newId",
            "UPDATE dialog_members SET dialog_id = $newId WHERE dialog_id = $oldId",
            "UPDATE dialog_members_meta SET dialog_id = $newId WHERE dialog_id = $oldId",
            "DELETE FROM peers_search WHERE docid = $newId",
            "UPDATE peers_search SET docid = $newId WHERE docid = $oldId",
            "DELETE FROM messages_search WHERE docid IN (SELECT local_id FROM messages WHERE dialog_id = $newId)",
            "DELETE FROM message_attaches WHERE msg_local_id IN (SELECT local_id FROM messages WHERE dialog_id = $newId)",
            "DELETE FROM messages WHERE dialog_id = $newId",
            "DELETE FROM messages_history_meta WHERE dialog_id = $newId",
            "UPDATE messages SET dialog_id = $newId WHERE dialog_id = $oldId",
            "UPDATE messages_history_meta SET dialog_id = $newId WHERE dialog_id = $oldId"
        )
        storageEnvironment.database.withTransaction {
            for (sql in sqlStatements) {
                it.execSQL(sql)
            }
        }
    }

    fun setDeleteForAllFlag(deleteForAll: Boolean) {
        storageEnvironment.storageManager.keyValueStorage
            .putBoolean("dialogs_delete_for_all_flag", deleteForAll)
    }
}
