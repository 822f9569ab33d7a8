package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.music.MusicTrack

/** A podcast episode attached to a post. */
class PodcastAttachment(val track: MusicTrack) : Attachment()
