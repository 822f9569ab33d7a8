/*
 * Holds the fixed description of one video upload: its ids, title and description, an optional
 * upload server, access key and direct link.
 */
package com.vk.im.engine.models.attaches.h

import com.vk.im.engine.models.upload.UploadServer

data class VideoUploadModels(
        val videoId: Int,
        val ownerId: Int,
        val title: String?,
        val description: String?,
        val uploadServer: UploadServer?,
        val accessKey: String?,
        val directLink: String? = null
)
