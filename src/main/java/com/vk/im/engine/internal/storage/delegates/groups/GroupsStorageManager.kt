/*
 * Stores groups and the per-group "may message me" choices waiting in groups_can_send_pending. put
 * writes whole groups through one compiled statement, and getByIds reads them back through
 * readGroup. readGroup reverses put's encodings: a serialized avatar blob, an int type and a
 * status id. The pending table is separate from groups: updatePending and removePending handle
 * waiting choices, while updateCanSendToMe changes the stored group row itself.
 */
package com.vk.im.engine.internal.storage.delegates.groups

import android.database.Cursor
import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.core.sqlite.getBlobValue
import com.vk.core.sqlite.getBooleanValue
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getLongValue
import com.vk.core.sqlite.getStringValue
import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.groups.GroupStatus
import com.vk.im.engine.models.groups.GroupType
import com.vk.libsqliteext.bindBoolean
import com.vk.libsqliteext.bindInt
import com.vk.libsqliteext.withTransaction

/**
 * The groups table, and groups_can_send_pending: the "may message me" choices not yet sent to
 * the server.
 */
class GroupsStorageManager(private val env: StorageEnvironment) {

    fun getByIds(ids: Iterable<Int>): SparseArray<Group> {
        val result = SparseArray<Group>()
        // Ids go 500 per query to stay under SQLite's bound-parameter limit. Missing ids are
        // simply absent from the result.
        ids.toList().chunked(500).forEach { chunk ->
            env.database.rawQuery("SELECT * FROM groups WHERE id IN (${chunk.joinToString(",") { "?" }})",
                chunk.map { it.toString() }.toTypedArray())
                .mapRows { readGroup(it) }
                .forEach { result.put(it.id, it) }
        }
        return result
    }

    fun put(groups: Collection<Group>) {
        // Returns early, so an empty collection opens no transaction and compiles no statement.
        if (groups.isEmpty()) return
        // One statement is compiled once and reused for every group inside one transaction. use
        // closes it afterward, even when a bind throws.
        env.database.withTransaction { db ->
            db.compileStatement("REPLACE INTO groups(id, title, domain, avatar, type, is_verified, can_send_msg_to_me, " +
                "can_send_notify_to_me, sync_time, online_status, answer_minutes) VALUES(?,?,?,?,?,?,?,?,?,?,?)").use {
                for (g in groups) {
                    // Clears the previous group's values before binding the next one, so none
                    // carry over.
                    it.clearBindings()
                    it.bindInt(1, g.id)
                    it.bindString(2, g.title)
                    it.bindString(3, g.domain)
                    // The avatar is stored as a serialized blob. readGroup unmarshals it and falls
                    // back to an empty ImageList when the column is null.
                    it.bindBlob(4, Serializer.marshall(g.avatar))
                    // The type is stored as an int, and readGroup maps it back with
                    // GroupType.fromInt.
                    it.bindInt(5, g.type.getTypeAsInt())
                    it.bindBoolean(6, g.isVerified)
                    it.bindBoolean(7, g.canSendMsgToMe)
                    it.bindBoolean(8, g.canSendNotifyToMe)
                    it.bindLong(9, g.syncTime)
                    // The online_status column holds the GroupStatus id, which readGroup reads
                    // back with GroupStatus.fromId.
                    it.bindInt(10, g.groupStatus.id)
                    it.bindInt(11, g.answerMinutes)
                    it.executeInsert()
                }
            }
        }
    }

    /** The pending choice for the group: (may send messages, may send notifications), or null. */
    fun getPending(groupId: Int): Pair<Boolean, Boolean>? =
        env.database.rawQuery("SELECT can_send_msg_to_me, can_send_notify_to_me FROM groups_can_send_pending WHERE group_id = ?",
            arrayOf(groupId.toString())).mapRows { (it.getInt(0) != 0) to (it.getInt(1) != 0) }.firstOrNull()

    /**
     * REPLACE overwrites any earlier pending choice for the group, and removePending deletes it.
     */
    fun updatePending(groupId: Int, canSendMsg: Boolean, canSendNotify: Boolean) {
        env.database.execSQL("REPLACE INTO groups_can_send_pending(group_id, can_send_msg_to_me, can_send_notify_to_me) VALUES(?,?,?)",
            arrayOf<Any>(groupId, if (canSendMsg) 1 else 0, if (canSendNotify) 1 else 0))
    }

    /** The group's "may message me" choices as the server now has them. */
    fun updateCanSendToMe(groupId: Int, canSendMsg: Boolean, canSendNotify: Boolean) {
        // Changes only a group row that already exists. For a group that is not stored, this does
        // nothing.
        env.database.execSQL("UPDATE groups SET can_send_msg_to_me = ?, can_send_notify_to_me = ? WHERE id = ?",
            arrayOf<Any>(if (canSendMsg) 1 else 0, if (canSendNotify) 1 else 0, groupId))
    }

    fun removePending(groupId: Int) {
        env.database.execSQL("DELETE FROM groups_can_send_pending WHERE group_id = ?", arrayOf<Any>(groupId))
    }

    /**
     * Columns are read by name, so the column order of SELECT * does not matter. A null title or
     * domain becomes an empty string.
     */
    private fun readGroup(c: Cursor) = Group(
        id = c.getIntValue("id"),
        title = c.getStringValue("title") ?: "",
        domain = c.getStringValue("domain") ?: "",
        avatar = c.getBlobValue("avatar")?.let { Serializer.unmarshall<ImageList>(it, ImageList::class.java.classLoader) } ?: ImageList(),
        type = GroupType.fromInt(c.getIntValue("type")),
        isVerified = c.getBooleanValue("is_verified"),
        canSendMsgToMe = c.getBooleanValue("can_send_msg_to_me"),
        canSendNotifyToMe = c.getBooleanValue("can_send_notify_to_me"),
        groupStatus = GroupStatus.fromId(c.getIntValue("online_status")),
        answerMinutes = c.getIntValue("answer_minutes"),
        syncTime = c.getLongValue("sync_time"))
}
