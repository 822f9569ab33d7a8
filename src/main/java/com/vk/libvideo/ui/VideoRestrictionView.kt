package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.common.VideoFile
import io.reactivex.disposables.Disposable

/** The overlay over a video that may not be shown as it is (age limit, blocked): the player lays its notice out in it. */
open class VideoRestrictionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
    private var radius = 0f

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }

    /** The notice's corners, as the preview's under it. */
    fun setCornerRadius(radius: Int) {
        this.radius = radius.toFloat()
        invalidateOutline()
    }

    companion object {

        /**
         * Shows [view] over a restricted video with the video's restriction message and calls
         * [onRestricted] (the preview then shows the restriction's placeholder); else hides it and
         * calls [onAllowed] with the video, whose preview shows as it is. [durationView] shows the
         * length of an allowed video only, when [showDuration]. Nothing is loaded here, so
         * [onDisposable] gets no load to cancel.
         */
        @JvmStatic
        fun bind(
            video: VideoFile,
            image: View?,
            view: VideoRestrictionView?,
            onAllowed: (VideoFile) -> Unit,
            onRestricted: () -> Unit,
            @Suppress("UNUSED_PARAMETER") onDisposable: (Disposable) -> Unit,
            durationView: View?,
            showDuration: Boolean
        ) {
            val restricted = video.contentRestricted
            view?.visibility = if (restricted) View.VISIBLE else View.GONE
            view?.textView?.text = if (restricted) video.restrictionMessage else null
            if (showDuration) durationView?.visibility = if (restricted) View.GONE else View.VISIBLE
            image?.visibility = View.VISIBLE
            if (restricted) onRestricted() else onAllowed(video)
        }

        /** The plain picture in the place of a restricted video's preview: a solid shape of [color]. */
        @JvmStatic
        fun createPlaceholder(@Suppress("UNUSED_PARAMETER") context: Context, color: Int): Drawable =
            GradientDrawable().apply { setColor(color) }
    }
}
