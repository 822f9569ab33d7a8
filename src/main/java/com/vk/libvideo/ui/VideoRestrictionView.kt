package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.common.VideoFile
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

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
    private val radii = FloatArray(8)
    private val clip = Path()
    private val bounds = RectF()

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** The notice's corners, as the preview's under it. */
    fun setCornerRadius(radius: Int) = setCornerRadii(radius, radius, radius, radius)

    /** Each corner on its own (a picture in a grid). */
    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        for ((i, r) in listOf(topLeft, topRight, bottomRight, bottomLeft).withIndex()) {
            radii[i * 2] = r.toFloat()
            radii[i * 2 + 1] = r.toFloat()
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radii, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saved)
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
