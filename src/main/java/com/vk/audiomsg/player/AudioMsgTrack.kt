package com.vk.audiomsg.player

import android.net.Uri

/**
 * A voice message to play: the local id of its message, where its sound is, its length and the
 * title to show.
 */
data class AudioMsgTrack(
    val msgId: Int,
    val uri: Uri,
    val durationSeconds: Int,
    val title: String? = null
)
