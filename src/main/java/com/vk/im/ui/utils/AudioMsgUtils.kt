package com.vk.im.ui.utils

import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.im.engine.models.attaches.AttachAudioMsg

/** Voice messages as the player takes them. */
object AudioMsgUtils {

    /**
     * The track of a voice message of the message [msgLocalId]: its recorded file while it is not
     * uploaded yet, else its address on the server.
     */
    @JvmStatic
    @JvmOverloads
    fun createTrack(attach: AttachAudioMsg, msgLocalId: Int = 0): AudioMsgTrack =
        AudioMsgTrack(msgLocalId, Uri.parse(attach.localFileUri.ifEmpty { attach.url }), attach.duration, attach.title.ifEmpty { null }, attach.localId)
}
