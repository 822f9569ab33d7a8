package com.vk.im.engine.models.attaches.h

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
    companion object
}
