/*
 * Shows a still image in a video's place and reports its size and fit through MatrixProvider, so
 * the code that fits a video can fit this image the same way. Setting the fit type also sets the
 * ImageView's own scale type.
 */
package com.vk.media.player.video.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.vk.media.player.video.MatrixProvider
import com.vk.media.player.video.VideoResizer

/**
 * The still frame shown in a video's place until the video draws (the video's cover image),
 * fitted the way the video will be.
 */
class PreviewImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), MatrixProvider {

    override var contentScaleType: VideoResizer.VideoFitType = VideoResizer.VideoFitType.CROP
        set(value) {
            field = value
            // Every fit type except CROP is shown whole with FIT_CENTER, FIT_ONE_DIMEN_SMART among
            // them.
            scaleType = if (value == VideoResizer.VideoFitType.CROP) ScaleType.CENTER_CROP else ScaleType.FIT_CENTER
        }

    override var fitToBounds: Boolean = false

    override val textureView: VideoTextureView? = null

    /**
     * With no drawable both sizes are 0; a drawable with no intrinsic size reports -1, as Drawable
     * does.
     */
    override fun getContentWidth(): Int = drawable?.intrinsicWidth ?: 0

    override fun getContentHeight(): Int = drawable?.intrinsicHeight ?: 0
}
