/*
 * Opens a new database through SQLiteOpenHelper, whose onCreate hands over to the schema, and
 * checks that the main tables exist. It then checks that calling the schema's onCreate again on a
 * database with data leaves that data gone.
 */
package com.vk.im.engine.internal.storage

import com.vk.im.engine.internal.storage.structure.DbSchemaImpl
import com.vk.libsqliteext.getTableNames
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbSchemaTest {

    @Test
    fun schemaCreatesTheTablesAndRebuildsThemEmpty() {
        val schema = DbSchemaImpl.instance
        val db = object : SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "im-test.sqlite", null, schema.version) {
            override fun onCreate(db: SQLiteDatabase) = schema.createTables(db)
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        // containsAll is used because the schema may create more tables than these.
        assertTrue(db.getTableNames().containsAll(listOf("users", "dialogs", "messages", "messages_search", "key_value", "upload_cache")))

        // One row goes into key_value before the rerun. The count of 0 afterwards shows that
        // onCreate rebuilds existing tables rather than skipping them.
        db.execSQL("INSERT INTO key_value (key, value_simple) VALUES (?, ?)", arrayOf("k", "v"))
        schema.onCreate(db)
        db.rawQuery("SELECT COUNT(*) FROM key_value", null).use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
    }
}
