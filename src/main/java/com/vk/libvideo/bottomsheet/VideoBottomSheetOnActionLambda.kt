/*
 * When invoked, runs a video action through VideoBridge with the stored context and video and the
 * shared VideoBottomSheet.callback.
 */
package com.vk.libvideo.bottomsheet

import android.content.Context
import com.vk.bridges.VideoBridge
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.dto.common.VideoFile

internal class VideoBottomSheetOnActionLambda(private val video: VideoFile, private val item: MenuBottomSheetAction, private val context: Context) : () -> Unit {
    override fun invoke() {
        // The callback is read when this runs, not when the object is built, so it may be null by
        // then.
        VideoBridge.get().handleVideoAction(context, video, VideoBottomSheet.callback)
    }
}
