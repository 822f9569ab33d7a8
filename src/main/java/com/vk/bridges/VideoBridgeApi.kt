/*
 * Declares the one sharing call the video menu needs; VideoBridge implements it.
 */
package com.vk.bridges

import androidx.fragment.app.FragmentActivity
import com.vk.dto.common.VideoFile

/** What the video menu asks of the app beyond the video part: sending a video on. */
interface VideoBridgeApi {
    fun shareVideo(activity: FragmentActivity, video: VideoFile, link: String?)
}
