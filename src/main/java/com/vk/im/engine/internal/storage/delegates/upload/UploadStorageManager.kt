/*
 * Stores one row per (file hash, type) holding the owner id, media id and access key of a finished
 * upload; get looks a pair up, put overwrites it and clear empties the table.
 */
package com.vk.im.engine.internal.storage.delegates.upload

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.attaches.h.CacheUploadInfo

/**
 * The upload cache: files already uploaded, by the key of the local file (path and modification
 * time), so the same file is not uploaded twice.
 */
class UploadStorageManager(private val env: StorageEnvironment) {

    /**
     * No match gives null; an access key that put stored as "" for null comes back as "", not
     * null.
     */
    fun get(fileHash: String, type: String): CacheUploadInfo? =
        env.database.rawQuery("SELECT file_hash, type, owner_id, media_id, access_key FROM upload_cache WHERE file_hash = ? AND type = ?",
            arrayOf(fileHash, type)).mapRows { CacheUploadInfo(it.getString(0), it.getString(1), it.getInt(2), it.getInt(3), it.getString(4)) }.firstOrNull()

    fun put(info: CacheUploadInfo) {
        // Deleting first keeps the insert clear of the (file_hash, type) primary key when that
        // pair is already stored.
        env.database.execSQL("DELETE FROM upload_cache WHERE file_hash = ? AND type = ?", arrayOf(info.fileHash, info.type))
        env.database.execSQL("INSERT INTO upload_cache(file_hash, type, media_id, owner_id, access_key) VALUES(?,?,?,?,?)",
            arrayOf(info.fileHash, info.type, info.mediaId, info.ownerId, info.accessKey ?: ""))
    }

    fun clear() {
        env.database.execSQL("DELETE FROM upload_cache")
    }
}
