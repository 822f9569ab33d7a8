package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.music.Artist

/** A musician's page attached to a post. */
class AudioArtistAttachment(@JvmField val artist: Artist) : Attachment()
