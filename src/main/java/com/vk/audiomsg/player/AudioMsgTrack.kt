package com.vk.audiomsg.player

import android.net.Uri

/**
 * A voice message to play: the local id of its message, where its sound is, its length, the
 * title to show and the local id of its attachment (0: none is known).
 */
data class AudioMsgTrack(
    val msgId: Int,
    val uri: Uri,
    val durationSeconds: Int,
    val title: String? = null,
    val attachId: Int = 0
)
