package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile

/** A video attached to a post. */
class VideoAttachment(val video: VideoFile) : Attachment()
