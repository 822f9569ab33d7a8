/*
 * Turns a music track or an artist into an AttachmentInfo holding the vk.com link to share and a
 * title.
 */
package com.vk.sharing.attachment

import com.vk.dto.music.MusicTrack

/** What is shared: its link and its title. */
class AttachmentInfo(val link: String, val title: String?)

object Attachments {
    /** A track by its link: a podcast episode's page, or the audio. */
    @JvmStatic
    fun forTrack(track: MusicTrack): AttachmentInfo {
        val kind = if (track.isPodcast) "podcast" else "audio"
        return AttachmentInfo("https://vk.com/$kind${track.fullId}", track.title)
    }

    /** An artist by the link of their page. */
    @JvmStatic
    fun of(artist: com.vk.dto.music.Artist?): AttachmentInfo = AttachmentInfo("https://vk.com/artist/${artist?.id.orEmpty()}", artist?.name)
}
