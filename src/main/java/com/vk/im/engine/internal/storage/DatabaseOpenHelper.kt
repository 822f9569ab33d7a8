/*
 * Opens the app's SQLite database through the requery helper: it adds a native extension to the
 * connection configuration, turns on write-ahead logging and routes version changes to the schema
 * or the migration. Upgrades run DbMigration with the member, and if that throws a DbException the
 * schema's onCreate runs instead. Downgrades, and version mismatches found at open, also rerun
 * onCreate.
 */
package com.vk.im.engine.internal.storage

import android.content.Context
import com.vk.im.engine.internal.storage.structure.DbException
import com.vk.im.engine.internal.storage.structure.DbMigration
import com.vk.im.engine.internal.storage.structure.DbMigrationException
import com.vk.im.engine.internal.storage.structure.DbSchema
import com.vk.im.engine.models.Member
import com.vk.libsqliteext.withTransaction
import com.vk.metrics.eventtracking.VkTracker
import io.requery.android.database.sqlite.SQLiteCustomExtension
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteDatabaseConfiguration
import io.requery.android.database.sqlite.SQLiteOpenHelper

class DatabaseOpenHelper(
    private val context: Context,
    name: String,
    private val schema: DbSchema,
    private val migration: DbMigration,
    private val member: Member
) : SQLiteOpenHelper(context, name, null, schema.version) {
    /**
     * Reruns schema.onCreate on the writable database inside withTransaction.
     */
    fun clear() {
        val db = writableDatabase
        db.withTransaction {
            schema.onCreate(it)
        }
    }

    override fun createConfiguration(path: String, openFlags: Int): SQLiteDatabaseConfiguration {
        val config = super.createConfiguration(path, openFlags)
        // Load the observer SQLite extension from the app's native library folder
        val nativeLibraryFolder = context.applicationInfo.nativeLibraryDir
            .let { if(it.endsWith('/')) it else "$it/" }
        config.customExtensions.add(SQLiteCustomExtension(nativeLibraryFolder + "libsqliteobserver.so", null))
        return config
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // Lets up to 100 prepared statements stay cached per connection.
        db.setMaxSqlCacheSize(100)
        db.enableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        schema.createTables(db)
    }

    override fun onOpen(db: SQLiteDatabase) {
        // Rebuild the schema if the stored version does not match the expected one
        if(db.version != schema.version) {
            schema.onCreate(db)
            // Writing the version back stops the rebuild from repeating on the next open.
            db.version = schema.version
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        schema.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val args = DbMigration.Args(db, oldVersion, newVersion, member)
        try {
            migration.migrate(args)
        } catch(e: DbException) {
            if(e is DbMigrationException) {
                VkTracker.logException(e)
            }
            schema.onCreate(db)
        }
    }
}
