/*
 * Animates each progress change linearly over 200 ms, from the currently shown value to the new
 * one. A new call cancels the running animation and starts from wherever it stopped. Setting 0
 * skips animation and jumps there at once.
 */
package com.vk.libvideo.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

class SmoothProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ProgressBar(context, attrs, defStyle) {

    private var animator: ValueAnimator? = null

    override fun setProgress(progress: Int) {
        // Zero acts as a reset: any running animation is stopped, so it cannot overwrite the 0
        // afterwards.
        if (progress == 0) {
            animator?.cancel()
            super.setProgress(progress)
            return
        }

        // This reads the value shown mid-animation. If 40→80 is interrupted at 50 by
        // setProgress(60), the next run goes 50→60.
        val initialProgress = this.progress
        animator?.let {
            it.cancel()
            it.removeAllUpdateListeners()
            // Removing the listeners keeps a cancelled animator from pushing further values.
            it.removeAllListeners()
        }
        animator = ValueAnimator.ofInt(initialProgress, progress).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener {
                val animatedProgress = it.animatedValue as Int
                // super is called to avoid re-entering this override, which would start a new
                // animator on every frame.
                super.setProgress(animatedProgress)
            }
            start()
        }
    }
}
