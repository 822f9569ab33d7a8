/*
 * Draws a progress ring icon and spins it around the centre of its bounds while the drawable state
 * includes selected. draw works out the angle from elapsed time and keeps requesting redraws while
 * spinning, unless animations are disabled.
 */
package com.vk.libvideo.x

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.core.content.ContextCompat
import common.core.ui.animation.AnimationHelper
import com.vk.libvideo.R

class SimpleProgressDrawable(context: Context) : Drawable() {

    private var drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_progress_ring_12)
    private var spinning = false
    private var spinStartTime = 0L

    companion object {
        const val SPIN_TIME = 700L
    }

    override fun draw(canvas: Canvas) {
        val drawable = drawable ?: return
        // Alpha 0 skips drawing and also stops the self-invalidation loop.
        if (drawable.alpha == 0) return

        canvas.save()
        if (spinning) {
            val currentTime = SystemClock.elapsedRealtime()
            // The period restarts once more than 700 ms has passed, so the angle stays within one
            // turn; 350 ms after the start gives 180 degrees.
            if (currentTime - spinStartTime > SPIN_TIME) spinStartTime = currentTime
            canvas.rotate((currentTime - spinStartTime).toFloat() / SPIN_TIME * 360f, bounds.width() / 2f, bounds.height() / 2f)
        }
        drawable.bounds = bounds
        drawable.draw(canvas)
        canvas.restore()

        if (spinning && !AnimationHelper.areAnimationsDisabled()) invalidateSelf()
    }

    override fun getAlpha() = drawable?.alpha ?: 0

    override fun getOpacity() = PixelFormat.UNKNOWN

    override fun isStateful() = true

    /**
     * Recomputes spinning from scratch on every state change and always reports a change.
     */
    override fun onStateChange(state: IntArray?): Boolean {
        spinning = false
        state?.forEach { spinning = spinning or (it == android.R.attr.state_selected) }
        return true
    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        /* do nothing */
    }
}
