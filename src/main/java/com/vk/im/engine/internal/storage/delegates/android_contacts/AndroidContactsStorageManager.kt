/*
 * Keeps device contacts in one table with their phones joined by commas. put replaces rows by id,
 * remove deletes by id, and replaceAll empties the table before inserting. Each of these writes
 * runs in a single transaction.
 */
package com.vk.im.engine.internal.storage.delegates.android_contacts

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.contacts.AndroidContact
import com.vk.libsqliteext.withTransaction

/** The android_contacts table: the device's own contacts as last read, phones comma-separated. */
class AndroidContactsStorageManager(private val env: StorageEnvironment) {

    /**
     * Columns are read by index: 0 id, 1 name, 2 phones.
     */
    fun getAll(): List<AndroidContact> =
        env.database.rawQuery("SELECT id, name, phones FROM android_contacts", null).mapRows {
            // Empty parts are dropped and NULL gives an empty set: "123,,456" becomes {123, 456}.
            AndroidContact(it.getString(1), it.getString(2)?.split(',')?.filter { p -> p.isNotEmpty() }?.toSet() ?: emptySet(), it.getInt(0))
        }

    /** Stores [contacts] in place of those with their ids. */
    fun put(contacts: Collection<AndroidContact>) {
        // All rows are written in one transaction, so either every contact is stored or none is.
        env.database.withTransaction { db ->
            contacts.forEach {
                // Phones are joined with commas, the same form that getAll splits.
                db.execSQL("REPLACE INTO android_contacts(id, name, phones) VALUES(?, ?, ?)", arrayOf<Any>(it.id, it.name, it.rawPhones.joinToString(",")))
            }
        }
    }

    /**
     * Unknown ids delete nothing.
     */
    fun remove(ids: Collection<Int>) {
        env.database.withTransaction { db ->
            ids.forEach { db.execSQL("DELETE FROM android_contacts WHERE id = ?", arrayOf<Any>(it)) }
        }
    }

    /** Replaces every stored contact with [contacts]. */
    fun replaceAll(contacts: Collection<AndroidContact>) {
        // The delete and the inserts share one transaction, so a failed insert leaves the previous
        // contents.
        env.database.withTransaction { db ->
            db.execSQL("DELETE FROM android_contacts")
            contacts.forEach {
                db.execSQL("INSERT INTO android_contacts(id, name, phones) VALUES(?, ?, ?)", arrayOf<Any>(it.id, it.name, it.rawPhones.joinToString(",")))
            }
        }
    }
}
