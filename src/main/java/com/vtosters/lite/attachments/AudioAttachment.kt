package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.music.MusicTrack

/** A music track attached to a post. */
class AudioAttachment(@JvmField val musicTrack: MusicTrack) : Attachment()
