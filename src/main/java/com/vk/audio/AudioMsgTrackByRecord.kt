/*
 * A mutable holder. Its defaults are an empty file uri, zero length, an empty wave form, and not
 * playing at progress 0.
 */
package com.vk.audio

/** A voice message just recorded: its file, its length in seconds and its wave form; while it plays, how far (0..1). */
class AudioMsgTrackByRecord {
    var localFileUri: String = ""
    var duration: Int = 0
    var waveForm: ByteArray = ByteArray(0)
    var isPlaying: Boolean = false
    var progress: Float = 0f
}
