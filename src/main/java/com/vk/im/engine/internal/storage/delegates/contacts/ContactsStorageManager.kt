/*
 * Stores server-matched contacts in the contacts table and sync bookkeeping in the key-value
 * store. All reads go through query(), which binds every argument as text and maps rows through
 * read(). Id and user-id lookups are split into chunks of 500 placeholders to stay within SQLite's
 * bound-parameter limit. save writes a whole batch in one transaction with REPLACE. Change time,
 * sync state and the list-loaded flag live under their own keys and read as null or false until
 * set.
 */
package com.vk.im.engine.internal.storage.delegates.contacts

import com.vk.im.engine.utils.getMemberId
import android.database.Cursor
import com.vk.im.engine.models.contacts.ContactSyncState
import android.util.SparseArray
import com.vk.core.sqlite.getBooleanValue
import com.vk.core.sqlite.getIntOrNullValue
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getLongValue
import com.vk.core.sqlite.getStringValue
import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.contacts.Contact
import com.vk.libsqliteext.withTransaction

/**
 * The contacts table: the device's contacts as the server matched them to users, one per phone.
 */
class ContactsStorageManager(private val env: StorageEnvironment) {

    /**
     * where is appended to the query unchanged, so it must hold only placeholders; the values go
     * through args.
     */
    private fun query(where: String, args: List<Any>): List<Contact> =
        env.database.rawQuery("SELECT * FROM contacts $where", args.map { it.toString() }.toTypedArray()).mapRows { read(it) }

    /**
     * An empty where selects every row.
     */
    fun getAll(): List<Contact> = query("", emptyList())

    fun getByIds(ids: Iterable<Int>): SparseArray<Contact> {
        val result = SparseArray<Contact>()
        // The chunks keep each query's placeholder count at 500 at most; if an id repeats, the
        // later row wins in the SparseArray.
        ids.toList().chunked(500).forEach { chunk ->
            query("WHERE id IN (${chunk.joinToString(",") { "?" }})", chunk).forEach { result.put(it.id, it) }
        }
        return result
    }

    /** The contacts of the users, by user id. */
    fun fromStorageByUserId(userIds: Iterable<Int>): SparseArray<Contact> {
        val result = SparseArray<Contact>()
        // Several contacts of one user, one per phone, collapse to the last one read.
        userIds.toList().chunked(500).forEach { chunk ->
            query("WHERE user_id IN (${chunk.joinToString(",") { "?" }})", chunk).forEach { c -> c.userId?.let { result.put(it, c) } }
        }
        return result
    }

    /** The contact of the dialog [contactPeerId] is the user [userId] now. */
    fun changePeerId(contactPeerId: Int, userId: Int) {
        // Only the user_id column changes; the row is found by the member id derived from the peer
        // id.
        env.database.execSQL("UPDATE contacts SET user_id = ? WHERE id = ?", arrayOf<Any>(userId, contactPeerId.getMemberId()))
    }

    fun save(contacts: Collection<Contact>) {
        env.database.withTransaction { db ->
            for (c in contacts) {
                // REPLACE overwrites a row that clashes on a unique key instead of failing.
                db.execSQL("REPLACE INTO contacts(phone, id, local_phone, name, local_name, user_id, device_local_id, " +
                    "new_user, new_user_pending, sync_time) VALUES(?,?,?,?,?,?,?,?,?,?)",
                    arrayOf(c.phone, c.id, c.localPhone, c.name, c.localName, c.userId, c.androidId,
                        if (c.newUser) 1 else 0, c.newUserPending?.let { if (it) 1 else 0 }, c.syncTime))
            }
        }
    }

    fun saveChangeTime(time: Long) = env.storageManager.keyValueStorage.putLong(KEY_CHANGE_TIME, time)

    /**
     * Null until saveChangeTime has run once.
     */
    fun getChangeTime(): Long? = env.storageManager.keyValueStorage.getLongOrNull(KEY_CHANGE_TIME)

    /** The state of the contacts sync, as last set; null before the first. */
    fun getSyncState(): ContactSyncState? =
        env.storageManager.keyValueStorage.getString(KEY_SYNC_STATE)?.let { s -> ContactSyncState.values().firstOrNull { it.id.toString() == s } }

    /**
     * The state's id and its time are written as two separate entries.
     */
    fun setSyncState(state: ContactSyncState, time: Long) {
        env.storageManager.keyValueStorage.putInt(KEY_SYNC_STATE, state.id)
        env.storageManager.keyValueStorage.putLong(KEY_SYNC_STATE_TIME, time)
    }

    /** Whether the friends list was loaded from the server once (FriendsListLoadCmd). */
    fun isContactListLoaded(): Boolean = env.storageManager.keyValueStorage.getBoolean(KEY_LIST_LOADED, false)

    /**
     * The flag reads false until set.
     */
    fun setContactListLoaded(loaded: Boolean) = env.storageManager.keyValueStorage.putBoolean(KEY_LIST_LOADED, loaded)

    /**
     * NULL text columns read as "", while a NULL new_user_pending or user_id stays null.
     */
    private fun read(c: Cursor) = Contact(
        id = c.getIntValue("id"),
        name = c.getStringValue("name") ?: "",
        phone = c.getStringValue("phone") ?: "",
        localPhone = c.getStringValue("local_phone") ?: "",
        localName = c.getStringValue("local_name") ?: "",
        syncTime = c.getLongValue("sync_time"),
        androidId = c.getStringValue("device_local_id"),
        newUserPending = c.getIntOrNullValue("new_user_pending")?.let { it != 0 },
        newUser = c.getBooleanValue("new_user"),
        userId = c.getIntOrNullValue("user_id"))

    private companion object {
        const val KEY_CHANGE_TIME = "contacts_change_time"
        const val KEY_SYNC_STATE = "contacts_sync_state"
        const val KEY_SYNC_STATE_TIME = "contacts_sync_state_time"
        const val KEY_LIST_LOADED = "contacts_list_loaded"
    }
}
