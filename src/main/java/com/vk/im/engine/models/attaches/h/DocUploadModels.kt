package com.vk.im.engine.models.attaches.h

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.VideoPreview

/**
 * Информация об удачно загруженном файле
 *
 */
class DocUploadInfo(
        val id: Int = 0,
        val ownerId: Int = 0,
        val url: String? = null,
        val date: Long = 0,
        val size: Int = 0,
        val type: Int = 0,
        val ext: String? = null,
        val title: String?,

        var photoImages: List<Image>? = emptyList(),
        var videoPreviews: List<VideoPreview>? = emptyList()
)
