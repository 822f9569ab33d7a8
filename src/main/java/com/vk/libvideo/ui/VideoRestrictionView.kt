package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The overlay over a video that may not be shown as it is (age limit, blocked): the player lays its notice out in it. */
open class VideoRestrictionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle)
{
    companion object {
        /**
         * Binds a video's preview: a video without a restriction shows its preview ([onShow]); a
         * restricted one shows the placeholder instead ([onRestricted]). No picture is loaded in the
         * background here, so [onDisposable] gets null (nothing to cancel).
         */
        @JvmStatic
        fun bindPreview(
            video: com.vk.dto.common.VideoFile,
            preview: android.view.View,
            restrictionView: VideoRestrictionView,
            onShow: () -> Unit,
            onRestricted: () -> Unit,
            onDisposable: (io.reactivex.disposables.Disposable?) -> Unit,
            duration: android.view.View?
        ) {
            onDisposable(null)
            if (video.restrictionMessage.isNullOrEmpty()) onShow() else onRestricted()
        }
    }
}
