/*
 * Stores each job as one row: an autoincrement id that becomes the job's storage id, the order key
 * in time, and the job type and serialized args as text. Every method is synchronized, so the job
 * threads and the restoring thread use the database one at a time.
 */
package com.vk.instantjobs.g.c

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.annotation.RestrictTo

/**
 * Keeps the submitted jobs in the table "jobs" of the database [databaseName], so that they are run
 * again after the process restarts.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class DefaultStorageManager(context: Context, databaseName: String) : StorageManager {

    private val helper = object : SQLiteOpenHelper(context, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // AUTOINCREMENT keeps the ids of deleted rows from coming back, so a storage id never
            // names two jobs.
            db.execSQL("CREATE TABLE jobs (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, type TEXT, args TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    @Synchronized
    override fun getAll(): List<InstantJobStorageModel> {
        val list = ArrayList<InstantJobStorageModel>()
        // Oldest first, with ties broken by insertion order, so restored jobs are scheduled in
        // submission order.
        helper.readableDatabase.rawQuery("SELECT id, time, type, args FROM jobs ORDER BY time, id", null).use {
            while (it.moveToNext()) {
                list += InstantJobStorageModel(it.getInt(0), it.getLong(1), it.getString(2), it.getString(3))
            }
        }
        return list
    }

    @Synchronized
    override fun remove(id: Int) {
        helper.writableDatabase.delete("jobs", "id = ?", arrayOf(id.toString()))
    }

    @Synchronized
    override fun createModel(priority: Long, jobType: String, paramsJson: String): InstantJobStorageModel {
        val values = ContentValues()
        values.put("time", priority)
        values.put("type", jobType)
        values.put("args", paramsJson)
        // Throws on failure instead of returning -1; the long row id is narrowed to Int.
        val id = helper.writableDatabase.insertOrThrow("jobs", null, values)
        return InstantJobStorageModel(id.toInt(), priority, jobType, paramsJson)
    }

    @Synchronized
    fun close() {
        helper.close()
    }
}
