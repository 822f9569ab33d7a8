/*
 * Mutable playback state of an audio message: position, played and listened flags, and progress
 * from 0 to 1.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import androidx.annotation.FloatRange

class AudioMsgInfo(
    var position: Int = 0,
    var played: Boolean = false,
    var listened: Boolean = false,
    @FloatRange(from = 0.0, to = 1.0)
    var progress: Float = 0F
)
