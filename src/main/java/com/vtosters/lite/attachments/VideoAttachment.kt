package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder

/** A video attached to a post. */
class VideoAttachment(val video: VideoFile) : Attachment(), ThumbAttachment {

    /** The video's player in lists (one for each video, shared by the rows that show it). */
    fun videoAutoPlay(): AutoPlay = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)

    /** The largest frame of the video the server gave. */
    override val thumbUrl: String?
        get() = video.image?.imageSizes?.maxByOrNull { it.width }?.url
}
