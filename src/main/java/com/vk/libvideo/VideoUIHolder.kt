/*
 * A marker interface with two nested kinds, so autoplay code can ask a holder for one VideoUI or a
 * list of them. Either answer may be null.
 */
package com.vk.libvideo

/**
 * The list item holders that show videos: one video, or several (a carousel).
 */
interface VideoUIHolder {

    /** A holder of one video. */
    interface VideoViewHolder : VideoUIHolder {
        fun getVideoUI(): VideoUI?
    }

    /** A holder of several videos. */
    interface MultiVideoViewHolder<T : VideoUI> : VideoUIHolder {
        fun getVideoUIs(): List<T>?
    }
}
