/*
 * When run, resumes the dialog's current autoplay inside the given list item's video view, but
 * only if it is active and ready; otherwise it does nothing.
 */
package com.vk.libvideo.dialogs

import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.ui.VideoListItemView
import com.vk.libvideo.ui.VideoView

internal class DismissAutoPlayTask(
    private val view: VideoListItemView,
    private val callback: VideoFeedDialog.FeedAnimationCallback
) : Runnable {

    /**
     * The cast throws if the dialog's current autoplay is not a VideoAutoPlay.
     */
    private val autoPlay: VideoAutoPlay
        get() = callback.dialog.currentAutoPlay as VideoAutoPlay

    override fun run() {
        if (autoPlay.isActive() && autoPlay.isReady()) {
            autoPlay
                .attach(
                    "$callback.onDialogDismiss", (view as VideoView).videoView,
                    view.getVideoConfig()
                )
            autoPlay.play()
        }
    }
}
