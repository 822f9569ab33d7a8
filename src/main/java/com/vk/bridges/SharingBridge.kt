/*
 * One shared instance sends a video or audio link as plain text through the system chooser.
 */
package com.vk.bridges

import android.content.Context
import android.content.Intent
import com.vk.dto.common.VideoFile

/** Sharing items out of the app: the system's share sheet with the item's link. */
class SharingBridge private constructor() {

    fun share(context: Context, video: VideoFile) {
        // The link joins the owner id and the item id with an underscore; owner -1 and video 42
        // give video-1_42.
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://vk.com/video${video.ownerId}_${video.videoId}")
        // NEW_TASK lets a context that is not an activity start the chooser, and the null title
        // leaves the system's default title.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Shares the link of the attached audio. */
    fun share(context: Context, audio: com.vtosters.lite.attachments.AudioAttachment) {
        // The link is built from the attached track's owner and id.
        val track = audio.musicTrack
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://vk.com/audio${track.ownerId}_${track.id}")
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        @JvmField
        val instance = SharingBridge()

        @JvmStatic
        fun get(): SharingBridge = instance
    }
}
