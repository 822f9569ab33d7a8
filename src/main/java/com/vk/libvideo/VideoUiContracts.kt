/*
 * Lets a row's AutoPlayDelegate serve as its VideoUI, so a row implementing this contract supplies
 * only getDelegate and inherits getVideoUI.
 */
package com.vk.libvideo

import com.vk.libvideo.autoplay.delegate.AutoPlayDelegate

/** The list rows whose video plays through an [AutoPlayDelegate]. */
interface VideoUiContracts {

    /** A row of one video: the list's autoplay plays it through the row's delegate. */
    interface VideoViewHolder : VideoUIHolder.VideoViewHolder {
        fun getDelegate(): AutoPlayDelegate

        override fun getVideoUI(): VideoUI? = getDelegate()
    }
}
