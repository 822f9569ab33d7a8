/*
 * Maps UserStorageModel values to rows of the users table and back. put writes whole rows through
 * one compiled REPLACE statement inside withTransaction, and getByIds reads them through readUser
 * and readOnline, so the bind order in write and the column names read must both match the schema.
 * The online and sync-time methods update columns of existing rows and never insert, so they do
 * not affect users not yet stored. Online status is packed into online_type as -1 hidden, 0
 * visible but offline, or platform ordinal + 1 when online.
 */
package com.vk.im.engine.internal.storage.delegates.users

import com.vk.im.engine.utils.collection.IntCollection
import android.database.Cursor
import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.core.sqlite.getBlobValue
import com.vk.core.sqlite.getBooleanValue
import com.vk.core.sqlite.getIntOrNullValue
import com.vk.core.sqlite.getIntValue
import com.vk.core.sqlite.getLongValue
import com.vk.core.sqlite.getStringValue
import com.vk.core.sqlite.mapRows
import com.vk.dto.user.InvisibleStatus
import com.vk.dto.user.OnlineInfo
import com.vk.dto.user.Platform
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.models.UserStorageModel
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.users.UserSex
import com.vk.libsqliteext.bindBoolean
import com.vk.libsqliteext.bindInt
import com.vk.libsqliteext.bindNullableBlob
import com.vk.libsqliteext.bindNullableInt
import com.vk.libsqliteext.bindNullableString
import com.vk.libsqliteext.withTransaction

/**
 * The users table. online_type is -1 for a hidden status, else the platform of a visible one.
 */
class UsersStorageManager(private val env: StorageEnvironment) {

    /** The stored users with their sync times, by id. */
    fun getByIds(ids: Iterable<Int>): SparseArray<UserStorageModel> {
        val result = SparseArray<UserStorageModel>()
        // At most 500 ids are bound per query, which keeps each statement under SQLite's cap on
        // bound parameters; 1 200 ids run queries of 500, 500 and 200. No ids means no query and
        // an empty array, and ids with no row are simply absent.
        ids.toList().chunked(500).forEach { chunk ->
            env.database.rawQuery("SELECT * FROM users WHERE id IN (${chunk.joinToString(",") { "?" }})",
                chunk.map { it.toString() }.toTypedArray())
                .mapRows { readUser(it) }
                .forEach { result.put(it.id, it) }
        }
        return result
    }

    /**
     * COUNT(*) always yields exactly one row, so first() has a value even on an empty table.
     */
    fun getCount(): Int = env.database.rawQuery("SELECT COUNT(*) FROM users", null).mapRows { it.getInt(0) }.first()

    fun put(users: Collection<UserStorageModel>) {
        // An empty collection returns before any transaction is opened.
        if (users.isEmpty()) return
        env.database.withTransaction { db -> write(db, users) }
    }

    fun updateContact(userId: Int, contactId: Int?, contactName: String?) {
        // Changes only the two contact columns of a stored user; an id with no row changes
        // nothing.
        env.database.execSQL("UPDATE users SET contact_id = ?, contact_name = ? WHERE id = ?", arrayOf(contactId, contactName, userId))
    }

    /** The stored online status of the user; null when the user is not stored. */
    fun getOnline(userId: Int): OnlineInfo? = getByIds(listOf(userId)).get(userId)?.online

    /** The long poll told the user's online status at [time]. */
    fun updateOnline(userId: Int, online: OnlineInfo?, time: Long) {
        val visible = online?.visibleStatus
        // A null status is stored like a hidden one: online_type -1, last seen 0, app id 0.
        // Visible and offline gives 0; online on the platform with ordinal 2 gives 3.
        env.database.execSQL("UPDATE users SET online_type = ?, online_last_seen = ?, online_app_id = ?, sync_time_online = ? WHERE id = ?",
            arrayOf<Any>(visible?.let { if (it.isOnline) it.platform.ordinal + 1 else 0 } ?: -1, visible?.lastSeen ?: 0L,
                visible?.appId ?: 0, time, userId))
    }

    /**
     * The users of [online] are online now on their platform, seen at [lastSeen]; the others seen
     * online before [expiredBefore] count as offline.
     */
    fun setOnlines(online: Map<Platform, IntCollection>, lastSeen: Long, syncTime: Long, expiredBefore: Long) {
        // The per-user updates and the expiry below share one withTransaction block; these updates
        // leave online_app_id as it was.
        env.database.withTransaction { db ->
            online.forEach { (platform, ids) ->
                ids.forEach {
                    db.execSQL("UPDATE users SET online_type = ?, online_last_seen = ?, sync_time_online = ? WHERE id = ?",
                        arrayOf<Any>(platform.ordinal + 1, lastSeen, syncTime, it))
                }
            }
            // Comes after the updates, so users just written keep their status whenever syncTime
            // is not below expiredBefore. With syncTime 1000 and expiredBefore 900, a user last
            // synced at 800 with online_type 2 drops to 0, users just set at 1000 stay online, and
            // hidden rows at -1 are left alone.
            db.execSQL("UPDATE users SET online_type = 0 WHERE online_type > 0 AND sync_time_online < ?", arrayOf<Any>(expiredBefore))
        }
    }

    /** Every user's online status is to be loaded again. */
    fun expireOnlines() {
        // Statuses stay as stored; only sync_time_online drops to 0, below every positive sync
        // time.
        env.database.execSQL("UPDATE users SET sync_time_online = 0")
    }

    /** Marks every user as to be loaded again. */
    fun expireAll() {
        env.database.execSQL("UPDATE users SET sync_time_overall = 0, sync_time_online = 0")
    }

    private fun write(db: io.requery.android.database.sqlite.SQLiteDatabase, users: Collection<UserStorageModel>) {
        run {
            // REPLACE on the id primary key removes a stored user's row and inserts the new one,
            // so every column, the contact fields included, takes the model's value. The 27
            // placeholders bind by position, so adding a column means changing the column list, a
            // bind call and the schema together.
            val stmt = db.compileStatement(
                "REPLACE INTO users(id, contact_id, contact_name, domain, sex, avatar, " +
                    "blocked, blocked_by_me, deactivated, verified, online_type, online_last_seen, online_app_id, " +
                    "first_name_nom, last_name_nom, first_name_acc, last_name_acc, first_name_gen, last_name_gen, " +
                    "can_call, is_service, friend_status, mobile_phone, is_closed, can_access_closed, " +
                    "sync_time_overall, sync_time_online) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
            stmt.use {
                for (u in users) {
                    // Resets every parameter to NULL so nothing bound for the previous user
                    // carries into this row.
                    it.clearBindings()
                    it.bindInt(1, u.id)
                    it.bindNullableInt(2, u.contactId)
                    it.bindNullableString(3, u.contactName)
                    it.bindString(4, u.domain)
                    it.bindInt(5, u.sex.toInt())
                    it.bindNullableBlob(6, Serializer.marshall(u.avatar))
                    it.bindBoolean(7, u.blocked)
                    it.bindBoolean(8, u.blockedByMe)
                    it.bindBoolean(9, u.deactivated)
                    it.bindBoolean(10, u.verified)
                    val visible = u.online.visibleStatus
                    // Same packing as updateOnline: hidden -1, visible offline 0, online ordinal +
                    // 1.
                    it.bindInt(11, visible?.let { s -> if (s.isOnline) s.platform.ordinal + 1 else 0 } ?: -1)
                    it.bindLong(12, visible?.lastSeen ?: 0L)
                    it.bindInt(13, visible?.appId ?: 0)
                    it.bindString(14, u.firstNameNom)
                    it.bindString(15, u.lastNameNom)
                    it.bindString(16, u.firstNameAcc)
                    it.bindString(17, u.lastNameAcc)
                    it.bindString(18, u.firstNameGen)
                    it.bindString(19, u.lastNameGen)
                    it.bindBoolean(20, u.canCall)
                    it.bindBoolean(21, u.isService)
                    it.bindInt(22, u.friendStatus)
                    it.bindString(23, u.mobilePhone)
                    it.bindBoolean(24, u.isClosed)
                    it.bindBoolean(25, u.canAccessClosed)
                    it.bindLong(26, u.syncTimeOverall)
                    it.bindLong(27, u.syncTimeOnline)
                    it.executeInsert()
                }
            }
        }
    }

    private fun readOnline(c: Cursor): OnlineInfo {
        val type = c.getIntValue("online_type")
        // Type 3 maps back to Platform.values()[2], and a type past the enum's size throws; type 0
        // is visible and offline, and its platform comes back as UNKNOWN. The stored number is the
        // enum ordinal, so reordering or inserting Platform constants changes what stored rows
        // mean.
        if (type < 0) return InvisibleStatus
        return VisibleStatus(
            lastSeen = c.getLongValue("online_last_seen"),
            isOnline = type > 0,
            appId = c.getIntValue("online_app_id"),
            platform = if (type > 0) Platform.values()[type - 1] else Platform.UNKNOWN)
    }

    /**
     * Text columns read as null become "", except contact_name, which stays nullable like
     * contact_id; a missing avatar blob becomes an empty ImageList.
     */
    private fun readUser(c: Cursor) = UserStorageModel(
        id = c.getIntValue("id"),
        contactId = c.getIntOrNullValue("contact_id"),
        contactName = c.getStringValue("contact_name"),
        domain = c.getStringValue("domain") ?: "",
        sex = UserSex.fromInt(c.getIntValue("sex")),
        avatar = c.getBlobValue("avatar")?.let { Serializer.unmarshall<ImageList>(it, ImageList::class.java.classLoader) } ?: ImageList(),
        blocked = c.getBooleanValue("blocked"),
        blockedByMe = c.getBooleanValue("blocked_by_me"),
        deactivated = c.getBooleanValue("deactivated"),
        verified = c.getBooleanValue("verified"),
        online = readOnline(c),
        firstNameNom = c.getStringValue("first_name_nom") ?: "",
        lastNameNom = c.getStringValue("last_name_nom") ?: "",
        firstNameAcc = c.getStringValue("first_name_acc") ?: "",
        lastNameAcc = c.getStringValue("last_name_acc") ?: "",
        firstNameGen = c.getStringValue("first_name_gen") ?: "",
        lastNameGen = c.getStringValue("last_name_gen") ?: "",
        canCall = c.getBooleanValue("can_call"),
        isService = c.getBooleanValue("is_service"),
        friendStatus = c.getIntValue("friend_status"),
        mobilePhone = c.getStringValue("mobile_phone") ?: "",
        isClosed = c.getBooleanValue("is_closed"),
        canAccessClosed = c.getBooleanValue("can_access_closed"),
        syncTimeOverall = c.getLongValue("sync_time_overall"),
        syncTimeOnline = c.getLongValue("sync_time_online"))
}
