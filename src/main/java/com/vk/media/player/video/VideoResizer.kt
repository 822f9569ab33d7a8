/*
 * Derives four transform values from the view and video sizes. These go into an
 * android.graphics.Matrix as a scale plus a centring translation, or into a GL matrix as the scale
 * alone. It also gives a view's screen rect and the heights of list items.
 */
package com.vk.media.player.video

import android.graphics.Matrix
import kotlin.math.max
import kotlin.math.min

/**
 * Works out how a video of one size is scaled into a view of another, and puts that into a view's
 * transform matrix or into a GL model-view-projection matrix.
 * The values are: scale x, scale y, translation x, translation y (the rest unused).
 */
object VideoResizer {

    enum class VideoFitType { CROP, FIT, FIT_ONE_DIMEN_SMART, FIT_ONE_DIMEN_STRICT }

    /** TEXTURE_MATRIX: the view stretches the frame to its box, the matrix undoes it. */
    enum class MatrixType { TEXTURE_MATRIX }

    @JvmStatic
    fun calculate(values: FloatArray, fitType: VideoFitType, matrixType: MatrixType,
                  viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int) {
        var scaleX = 1f
        var scaleY = 1f
        // If any size is 0 or negative, the values stay an identity scale with no offset.
        if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            val byWidth = viewWidth.toFloat() / videoWidth
            val byHeight = viewHeight.toFloat() / videoHeight
            // Only CROP fills the view and cuts off the overflow. Every other fit type, including
            // both FIT_ONE_DIMEN kinds, shows the whole video.
            val scale = if (fitType == VideoFitType.CROP) max(byWidth, byHeight) else min(byWidth, byHeight)
            // For example, a 1920x1080 video in a 1080x1080 view with FIT gives byWidth 0.5625 and
            // byHeight 1, so scale 0.5625. That yields scaleX 1, scaleY 0.5625, translation x 0
            // and translation y (1080 - 607.5) / 2 = 236.25.
            scaleX = videoWidth * scale / viewWidth
            scaleY = videoHeight * scale / viewHeight
        }
        values[0] = scaleX
        values[1] = scaleY
        // The scale acts about the origin, so these offsets centre the scaled box in the view.
        values[2] = (viewWidth - viewWidth * scaleX) / 2f
        values[3] = (viewHeight - viewHeight * scaleY) / 2f
    }

    /** Puts the view's place on the screen into [rect]. */
    @JvmStatic
    fun fillViewRect(rect: android.graphics.Rect, view: android.view.View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    @JvmStatic
    fun applyTo(matrix: Matrix, values: FloatArray) {
        // Scales about the origin and then translates, the order the offsets from calculate
        // assume.
        matrix.setScale(values[0], values[1])
        matrix.postTranslate(values[2], values[3])
    }

    /** The GL frame is centred already: only the scale goes in. */
    @JvmStatic
    fun applyTo(mvpMatrix: FloatArray, values: FloatArray) {
        android.opengl.Matrix.scaleM(mvpMatrix, 0, values[0], values[1], 1f)
    }

    /**
     * The height of a list item [width] wide that shows a video of that size whole: its own
     * proportion, at most square (a portrait video is cropped to a square item).
     */
    @JvmStatic
    fun listItemHeight(width: Int, videoWidth: Int, videoHeight: Int): Int =
        if (videoWidth <= 0 || videoHeight <= 0) width * 9 / 16 else min(width, width * videoHeight / videoWidth)
}
