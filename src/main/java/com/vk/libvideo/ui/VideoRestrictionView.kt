package com.vk.libvideo.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vk.dto.common.VideoFile
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** The overlay over a video that may not be shown as it is (age limit, blocked): the player lays its notice out in it. */
open class VideoRestrictionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Binds a video's preview: [onShow] when its picture may be shown, [onRestricted] when the
         * video is restricted (its picture hidden under a plain placeholder); [onDisposable] takes the
         * work started for it (none here: nothing is loaded apart from the picture itself).
         */
        @JvmStatic
        fun bindPreview(
            file: VideoFile,
            preview: View,
            restrictionView: VideoRestrictionView,
            onShow: () -> Unit,
            onRestricted: () -> Unit,
            onDisposable: (Disposable) -> Unit,
            durationView: View?
        ) {
            if (file.contentRestricted) onRestricted() else onShow()
            onDisposable(Disposables.empty())
        }

        /** The plain placeholder over a restricted video's picture, with rounded corners of [radius] px. */
        @JvmStatic
        fun createRestrictionDrawable(context: Context, radius: Int): Drawable = GradientDrawable().apply {
            setColor(0xFF2C2D2E.toInt())
            cornerRadius = radius.toFloat()
        }
    }
}
