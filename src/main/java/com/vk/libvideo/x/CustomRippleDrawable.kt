/*
 * Draws touch feedback as a large circle centred beyond the left or right edge, plus a smaller
 * ripple around the touch point. Three ObjectAnimators drive the circle's alpha, its radius scale
 * and the ripple radius through private properties, and each change invalidates the drawable.
 * press starts the fade-in and the ripple. When the ripple ends, or on release if a pending
 * release was requested, setTouchRadius collapses the ripple and starts a delayed fade-out.
 * Nothing is drawn while the circle paint's alpha is zero.
 */
package com.vk.libvideo.x

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.FloatProperty
import android.util.IntProperty
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.min

private const val ANIMATION_DURATION = 320L
private const val DEFAULT_ALPHA = 50

class CustomRippleDrawable(context: Context) : Drawable() {

    private val rippleRadiusProperty = RippleRadiusProperty("ripple_radius")
    private val radiusProperty = RadiusProperty("radius")
    private val alphaProperty = AlphaProperty("alpha")

    private val rippleAnimator = ObjectAnimator.ofFloat(this, rippleRadiusProperty, 0F)
    private val radiusAnimator = ObjectAnimator.ofFloat(this, radiusProperty, 0F)
    private val alphaAnimator = ObjectAnimator.ofInt(this, alphaProperty, 0)

    private var centered = false
    private var center: PointF? = null

    private val circlePaint = Paint()
    private val touchPaint = Paint()

    private val density = context.resources.displayMetrics.density
    private var radiusScale = 0F
        set(value) {
            field = value
            invalidateSelf()
        }
    private var touchRadius = 0F
    /**
     * The ripple's end value starts at 1000 and is replaced by the computed circle radius on each
     * draw, so press uses the last drawn size.
     */
    private var maxRadius = 1000f
    private var maxAlpha = DEFAULT_ALPHA

    /**
     * Tells press whether the circle must first be brought back to full alpha and scale; the alpha
     * animator sets it when it ends.
     */
    private var expanded = true
    private var pendingRelease = false

    private var circleRadius = 0F
    private var circleCenterX = 0F

    init {
        circlePaint.apply {
            isAntiAlias = false
            color = 0xFF000000.toInt()
            alpha = 0
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
        touchPaint.apply {
            isAntiAlias = false
            color = 0xFF000000.toInt()
            alpha = 170
            // The touch circle uses SRC_IN, so it only shows where the canvas already has pixels.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        rippleAnimator.apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // When the ripple finishes with no pending release, collapsing it starts the
                    // fade-out at once.
                    if (!pendingRelease) {
                        setTouchRadius(0F)
                    }
                }
            })
        }
        alphaAnimator.apply {
            duration = ANIMATION_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Only the fade-out run from setTouchRadius has a non-zero delay, so expanded
                    // becomes true after fading out and false after an undelayed run.
                    expanded = animation?.startDelay ?: 0L > 0L
                }
            })
        }
        radiusAnimator.apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    /**
     * Completes a press made with pendingRelease true; a call with nothing pending does nothing.
     */
    fun release() {
        if (pendingRelease) {
            pendingRelease = false
            setTouchRadius(0F)
        }
    }

    fun setMaxAlpha(value: Int) {
        maxAlpha = value
    }

    /**
     * fromLeft sets centered, which places the circle centre past the right edge in draw. If the
     * circle is already visible, only the ripple restarts, running from 50 to maxRadius.
     */
    fun press(point: PointF?, fromLeft: Boolean, pendingRelease: Boolean) {
        centered = fromLeft
        this.pendingRelease = pendingRelease
        center = point
        if (!expanded) {
            // With a single value, these animators run from the current alpha and scale up to
            // maxAlpha and 1.
            alphaAnimator.setIntValues(maxAlpha)
            alphaAnimator.startDelay = 0L
            alphaAnimator.start()

            radiusAnimator.setFloatValues(1.0f)
            radiusAnimator.startDelay = 0L
            radiusAnimator.start()
        }
        if (circlePaint.alpha > 0) {
            rippleAnimator.setFloatValues(50F, maxRadius)
            rippleAnimator.start()
        } else {
            expanded = true
            alphaAnimator.setIntValues(0, maxAlpha)
            alphaAnimator.startDelay = 0L
            alphaAnimator.start()

            radiusAnimator.setFloatValues(0.5f, 1.0f)
            radiusAnimator.startDelay = 0L
            radiusAnimator.start()

            rippleAnimator.setFloatValues(50F, maxRadius)
            rippleAnimator.start()
        }
        invalidateSelf()
    }

    private fun setTouchRadius(radius: Float) {
        // A radius below 50 counts as released: the ripple and its point are cleared, and after
        // 200 ms the circle fades to 0 and shrinks to 0.7 scale.
        if (radius < 50F) {
            touchRadius = 0f
            center = null
            alphaAnimator.setIntValues(maxAlpha, 0)
            alphaAnimator.startDelay = 200L
            alphaAnimator.start()

            radiusAnimator.setFloatValues(1.0f, 0.7f)
            radiusAnimator.startDelay = 200L
            radiusAnimator.start()
        } else {
            touchRadius = radius
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (circlePaint.alpha > 0) {

            val s = canvas.save()
            val border = 100 * density
            // Near-square canvases use two thirds of the width and push the centre half a border
            // further out. For example, 1000x1050 at density 2 gives a radius of 666 centred at
            // 1230 or -230.
            if (Math.abs(canvas.width - canvas.height) < border) {
                circleRadius = (canvas.width / 3 * 2).toFloat()
                circleCenterX = if (centered) {
                    canvas.width.toFloat() * 1.13f + border / 2
                } else {
                    -(canvas.width.toFloat() * 0.13f + border / 2)
                }
            } else if (canvas.width < canvas.height) {
                // Portrait canvases use the width as radius, centred half a width outside;
                // 1080x1920 gives 1080 at 1620 or -540.
                circleRadius = min(canvas.width, canvas.height).toFloat()
                circleCenterX = if (centered) {
                    canvas.width.toFloat() / 2f * 3f
                } else {
                    -canvas.width.toFloat() / 2f
                }
            } else {
                // Landscape canvases use half the width, centred 13% of the width outside; a width
                // of 1920 gives 960 at 2169.6 or -249.6.
                circleRadius = (canvas.width / 2).toFloat()
                circleCenterX = if (centered) {
                    canvas.width.toFloat() * 1.13f
                } else {
                    -(canvas.width.toFloat() * 0.13f)
                }
            }
            maxRadius = circleRadius
            // radiusScale runs from 0.5 to 1 on fade-in and from 1 to 0.7 on fade-out.
            canvas.drawCircle(circleCenterX, canvas.height / 2f, circleRadius * radiusScale, circlePaint)
            center?.run {
                canvas.drawCircle(x, y, touchRadius, touchPaint)
            }
            canvas.restoreToCount(s)
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * This alpha is the circle alpha that gates drawing and that AlphaProperty animates.
     */
    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        /* do nothing */
    }

    private class RadiusProperty(propertyName: String) : FloatProperty<CustomRippleDrawable>(propertyName) {

        override fun get(drawable: CustomRippleDrawable): Float {
            return drawable.radiusScale
        }

        override fun setValue(drawable: CustomRippleDrawable, value: Float) {
            drawable.radiusScale = value
        }
    }

    private class RippleRadiusProperty(propertyName: String) : FloatProperty<CustomRippleDrawable>(propertyName) {

        override fun get(drawable: CustomRippleDrawable): Float {
            return drawable.touchRadius
        }

        override fun setValue(drawable: CustomRippleDrawable, value: Float) {
            drawable.setTouchRadius(value)
        }
    }

    private class AlphaProperty(propertyName: String) : IntProperty<CustomRippleDrawable>(propertyName) {

        override fun get(drawable: CustomRippleDrawable): Int {
            return drawable.circlePaint.alpha
        }

        override fun setValue(drawable: CustomRippleDrawable, value: Int) {
            drawable.setAlpha(value)
        }
    }
}
