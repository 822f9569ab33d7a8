/*
 * A mutable holder of link-parsing options: a listener for time-code taps, a flags value and a
 * duration in seconds, each changed only through its setter.
 */
package com.vtosters.lite

import com.vk.common.listeners.PodcastTimeCodeClickListener

/** What LinkParser.parseLinks makes tappable besides links: the time codes of an episode of [duration] seconds. */
class LinkParserParams {
    /**
     * All three start empty: no listener, flags 0 and duration 0.
     */
    var timeCodeClickListener: PodcastTimeCodeClickListener? = null
        private set
    var flags = 0
        private set
    var duration = 0
        private set

    fun setTimeCodeClickListener(listener: PodcastTimeCodeClickListener?) {
        timeCodeClickListener = listener
    }

    fun setFlags(flags: Int) {
        this.flags = flags
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }
}
