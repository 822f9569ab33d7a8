/*
 * Draws a live badge with a moving highlight. shineView holds the badge drawable at a fixed size
 * in the frame's top-left corner. badgeView holds the shine background at twice that size,
 * centered, and is slid horizontally across it. The frame's drawing is clipped to a rounded
 * rectangle, which onSizeChanged rebuilds and dispatchDraw applies, so the sweep shows only inside
 * that outline. startAnimation creates the repeating animator. Attaching to a window restarts it
 * if it is not running and detaching cancels it, so both do nothing until startAnimation has run
 * once.
 */
package com.vk.libvideo.live.widgets

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.vk.core.extensions.getDrawableCompat
import com.vk.core.util.Screen
import com.vk.libvideo.R

class LiveShine @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private val shineView = View(context)
    private val badgeView = View(context)

    /**
     * Read from the view's own layout_width and layout_height attributes, falling back to 32dp by
     * 20dp, and used to size the badge child and the sweep distance.
     */
    private val shineWidth: Int
    private val shineHeight: Int

    /**
     * Corner radius of the clip outline, 7dp unless shine_clipRadius is given.
     */
    private val clipRadius: Float
    private val clipPath = Path()

    private var animator: ObjectAnimator? = null

    init {
        // The array must be recycled once all attributes are read, which happens before the
        // children are added.
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.LiveShine, defStyleAttr, defStyleRes)
        shineWidth = ta.getDimensionPixelSize(R.styleable.LiveShine_android_layout_width, Screen.dp(32f))
        shineHeight = ta.getDimensionPixelSize(R.styleable.LiveShine_android_layout_height, Screen.dp(20f))
        clipRadius = ta.getDimensionPixelSize(R.styleable.LiveShine_shine_clipRadius, Screen.dp(7f)).toFloat()

        // Uses the android:src attribute if present, otherwise the default badge_live_20 drawable.
        shineView.background = ta.getDrawableCompat(R.styleable.LiveShine_android_src) {
            ContextCompat.getDrawable(context, R.drawable.badge_live_20)
        }
        ta.recycle()

        addView(shineView, LayoutParams(shineWidth, shineHeight))
        // Twice the badge size in both directions and centered, so with the default 32dp by 20dp
        // the highlight view is 64dp by 40dp.
        LayoutParams(shineWidth * 2, shineHeight * 2).also {
            it.gravity = Gravity.CENTER
            badgeView.layoutParams = it
        }
        badgeView.setBackgroundResource(R.drawable.bg_badge_live_shine)
        addView(badgeView)
    }

    fun startAnimation() {
        // Sweep distance is twice the badge width. With the default 32dp, the highlight travels
        // from -64dp to +64dp, which is far enough to start and end outside the badge.
        val delta = (shineWidth * 2).toFloat()
        // Cancelling any previous animator keeps repeated calls from running two sweeps at once.
        animator?.cancel()
        val shineAnimator = ObjectAnimator.ofFloat(badgeView, "translationX", -delta, delta)
        shineAnimator.duration = 2000
        shineAnimator.repeatCount = ObjectAnimator.INFINITE
        // With a 2000 ms cycle, the highlight waits at -delta for the first 1000 ms, then crosses
        // to +delta over the next 1000 ms.
        shineAnimator.interpolator = SecondHalfInterpolator.instance
        shineAnimator.start()
        animator = shineAnimator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isStarted check keeps a running animator from being restarted from the beginning on
        // re-attach.
        animator?.takeIf { !it.isStarted }?.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animation from running while the view is off
        // screen.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The path is empty until the first size change, so the first draws before that are
        // unclipped.
        if (!clipPath.isEmpty) {
            canvas.clipPath(clipPath)
        }
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The path is rebuilt only when the size actually changes, to cover the full new bounds
        // with the configured corner radius.
        if (w != oldw || h != oldh) {
            clipPath.reset()
            clipPath.addRoundRect(
                0f, 0f,
                w.toFloat(), h.toFloat(),
                clipRadius, clipRadius,
                Path.Direction.CW
            )
            super.onSizeChanged(w, h, oldw, oldh)
        }
    }

    // Stays still during the first half of the cycle, then moves linearly over the second half.
    private class SecondHalfInterpolator : Interpolator {
        /**
         * Maps cycle fraction v to sweep progress. For example, v 0.3 gives 0, v 0.75 gives (0.75
         * - 0.5) * 2 = 0.5, which is the badge center, and v 1 gives 1.
         */
        override fun getInterpolation(v: Float): Float {
            val progress = if (v in 0f..0.5f) {
                0f
            } else {
                (v - 0.5f) * 2f
            }
            return progress
        }

        companion object {
            val instance = SecondHalfInterpolator()
        }
    }
}
