/*
 * Contract for upgrading a database, given the database, its old and new versions and the current
 * member.
 */
package com.vk.im.engine.internal.storage.structure

import com.vk.im.engine.models.Member
import io.requery.android.database.sqlite.SQLiteDatabase

interface DbMigration {

    data class Args(
        val db: SQLiteDatabase,
        val oldVersion: Int,
        val newVersion: Int,
        val currentMember: Member
    )

    fun migrate(args: Args)
}
