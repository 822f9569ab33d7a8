/*
 * Reads and writes email addresses keyed by id in the emails table.
 */
package com.vk.im.engine.internal.storage.delegates.emails

import android.util.SparseArray
import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.emails.Email
import com.vk.libsqliteext.withTransaction

/** The emails table: the addresses of the mail correspondents by their ids. */
class EmailsStorageManager(private val env: StorageEnvironment) {

    fun getByIds(ids: Iterable<Int>): SparseArray<Email> {
        val result = SparseArray<Email>()
        // Ids are queried 500 at a time to stay under SQLite's limit on bound parameters per
        // statement. Ids with no row are absent from the result, and a repeated id overwrites the
        // same key.
        ids.toList().chunked(500).forEach { chunk ->
            env.database.rawQuery("SELECT id, email FROM emails WHERE id IN (${chunk.joinToString(",") { "?" }})",
                chunk.map { it.toString() }.toTypedArray())
                .mapRows { Email(it.getInt(0), it.getString(1)) }
                .forEach { result.put(it.id, it) }
        }
        return result
    }

    fun put(emails: Collection<Email>) {
        // Every row is written in one transaction.
        env.database.withTransaction { db ->
            emails.forEach { db.execSQL("REPLACE INTO emails(id, email) VALUES(?, ?)", arrayOf<Any>(it.id, it.email)) }
        }
    }
}
