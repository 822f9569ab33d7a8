/*
 * Scales a texture view's content about the view's centre so the video keeps its aspect ratio. A
 * TextureView stretches its frame to its own bounds, and this matrix undoes that.
 */
package com.vk.media.player.video

import android.graphics.Matrix
import android.view.TextureView
import kotlin.math.min

/** Fits a video into its texture view: the view's transform for the video's size and the scale type. */
class VideoScale {

    enum class ScaleType {
        /** The whole video, as large as fits, centred. */
        FIT_CENTER,

        /** The video at its own size, centred. */
        CENTER
    }

    var scaleType = ScaleType.FIT_CENTER

    fun apply(view: TextureView, videoWidth: Int, videoHeight: Int) {
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        // Before layout, or before the video size is known, the current transform is left as it
        // is.
        if (width == 0f || height == 0f || videoWidth == 0 || videoHeight == 0) {
            return
        }
        val scale = if (scaleType == ScaleType.FIT_CENTER) min(width / videoWidth, height / videoHeight) else 1f
        val matrix = Matrix()
        // For example, a 1920x1080 video in a 1080x1920 view with FIT_CENTER gives scale 0.5625,
        // so the x scale is 1 and the y scale is about 0.316.
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2, height / 2)
        view.setTransform(matrix)
    }
}
