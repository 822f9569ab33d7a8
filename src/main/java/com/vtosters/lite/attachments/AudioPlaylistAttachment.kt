package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.music.Playlist

/** A playlist or an album attached to a post. */
class AudioPlaylistAttachment(@JvmField val playlist: Playlist) : Attachment()
