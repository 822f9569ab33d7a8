/*
 * Animates a value from 0 to 1. On every frame it rewrites the provider view's pivot, scale,
 * translation and alpha from the two rects. The caller still sets the duration and starts the
 * animation.
 */
package com.vk.media.player.video

import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View

/**
 * Moves a video view between a thumbnail's place on the screen and its own place: the view is
 * scaled and shifted so that at the start (or, [reverse], at the end) it covers [thumbnailRect].
 * Without a thumbnail place the view stays where it is. The view's alpha runs from [alpha] (0-255)
 * to opaque.
 */
class MatrixPositionAnimator(
    fullscreenRect: Rect?,
    private val thumbnailRect: Rect?,
    thumbnailScaleType: VideoResizer.VideoFitType,
    private val alpha: Int,
    private val viewRect: Rect,
    viewScaleType: VideoResizer.VideoFitType,
    cornerRadius: Int,
    private val reverse: Boolean,
    private val provider: MatrixProvider
) : ValueAnimator() {

    init {
        setFloatValues(0f, 1f)
        addUpdateListener { apply(it.animatedValue as Float) }
    }

    private fun apply(value: Float) {
        val view: View = provider.view
        // With reverse, the same path plays backwards, so the view ends on the thumbnail.
        val progress = if (reverse) 1f - value else value
        val from = thumbnailRect
        // An empty rect would give a zero or infinite scale, so the view is simply shown opaque.
        if (from == null || from.isEmpty || viewRect.isEmpty) {
            view.alpha = 1f
            return
        }
        // A top-left pivot keeps scale and translation consistent: at progress 0 the view's
        // top-left corner sits on the thumbnail's.
        view.pivotX = 0f
        view.pivotY = 0f
        // For example, a 200x100 thumbnail at (50, 400) and a 1000x500 view at (0, 0) start at
        // scale 0.2 and translation (50, 400). They reach scale 1 and translation 0 at progress 1.
        val scaleX = from.width().toFloat() / viewRect.width()
        val scaleY = from.height().toFloat() / viewRect.height()
        view.scaleX = scaleX + (1f - scaleX) * progress
        view.scaleY = scaleY + (1f - scaleY) * progress
        view.translationX = (from.left - viewRect.left) * (1f - progress)
        view.translationY = (from.top - viewRect.top) * (1f - progress)
        view.alpha = (alpha / 255f) + (1f - alpha / 255f) * progress
    }
}
