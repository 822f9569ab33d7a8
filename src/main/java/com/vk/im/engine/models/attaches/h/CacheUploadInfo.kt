package com.vk.im.engine.models.attaches.h

import androidx.annotation.WorkerThread
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.WithLocalFile
import java.io.File

/**
 * Identifies an already uploaded media item by owner, media id and access key.
 */
data class CacheUploadInfo(
        val fileHash: String?,
        val type: String?,
        val ownerId: Int,
        val mediaId: Int,
        val accessKey: String?
) {
    /**
     * Helpers that map attachments to upload-cache entries.
     */
    companion object {
        /**
         * Returns "" for any attach that is not an image, video or doc.
         */
        @JvmStatic
        fun getTypeName(attach: Attach): String = when (attach) {
            is AttachImage -> "photo"
            is AttachVideo -> "video"
            is AttachDoc -> "doc"
            else -> ""
        }

        /**
         * Key is path plus modification time, e.g. "/a/b.jpg" modified at 1700 gives "/a/b.jpg_1700",
         * so editing the file yields a new key.
         */
        @JvmStatic
        fun getCacheKey(file: File): String = file.path + '_' + file.lastModified()

        /**
         * Reads the file's modification time through getCacheKey, so keep it off the main thread.
         * Returns null when the attach has no local file or is not an image, video or doc; callers
         * must handle null.
         */
        @JvmStatic
        @WorkerThread
        fun createUploadInfo(attach: Attach): CacheUploadInfo? {
            val localFile = (attach as? WithLocalFile)?.localFile ?: return null
            val cacheKey = getCacheKey(localFile)
            return when (attach) {
                is AttachImage -> CacheUploadInfo(cacheKey, "photo", attach.ownerId, attach.id, attach.accessKey)
                is AttachVideo -> CacheUploadInfo(cacheKey, "video", attach.ownerId, attach.id, attach.videoFile.accessKey)
                is AttachDoc -> CacheUploadInfo(cacheKey, "doc", attach.ownerId, attach.id, attach.accessKey)
                else -> null
            }
        }
    }
}
