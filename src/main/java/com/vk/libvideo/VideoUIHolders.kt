package com.vk.libvideo

/**
 * The list item holders that show videos.
 */
class VideoUIHolders {

    /** A holder of one video. */
    interface VideoViewHolder {
        fun getVideoUI(): VideoUI?
    }
}
