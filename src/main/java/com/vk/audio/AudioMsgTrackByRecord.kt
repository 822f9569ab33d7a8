package com.vk.audio

/** A voice message just recorded: its file, its length in seconds and its wave form. */
class AudioMsgTrackByRecord {
    var localFileUri: String = ""
    var duration: Int = 0
    var waveForm: ByteArray = ByteArray(0)
}
