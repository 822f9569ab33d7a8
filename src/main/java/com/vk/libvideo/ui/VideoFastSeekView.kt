/*
 * Draws a fast-seek overlay for video: a ripple background, a sweep of three arrows around the
 * left or right fifth of the view, a label with the accumulated seek amount and an optional
 * tooltip. Callers enter through showFromTap or showFromButton, and both funnel into show. show
 * updates the shared seconds, label, forward and lastShowTime state, starts the arrow sweep for
 * the chosen direction and cancels the opposite one, then presses the ripple and schedules
 * dismissRunnable through ThreadUtils. onLayout computes the leftX, rightX and centerY anchors
 * that onDraw and the arrow layout both depend on, so layout must run before drawing. dismiss
 * fades the view out, clears the per-seek state and, unless the type is SEEK, notifies callback
 * after a fixed delay.
 */
package com.vk.libvideo.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.os.SystemClock
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.util.Screen
import com.vk.core.util.ThreadUtils
import com.vk.libvideo.R
import com.vk.libvideo.x.CustomRippleDrawable
import kotlin.math.abs

/**
 * Animated tap area for fast video seeking
 */
class VideoFastSeekView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ViewGroup(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Invoked through callbackRunnable, which only dismiss posts, and only when the current type
     * is not SEEK.
     */
    interface DismissCallback {
        fun onDismissed()
    }

    /**
     * Counts seeks that alternate between forward and backward. Repeating the same direction or pausing
     * for more than two seconds starts the count over; after four seeks each way a user card is opened.
     */
    inner class SeekCounter {
        private var forwardSteps: Int = 0
        private var backwardSteps: Int = 0
        private var lastDirection: Boolean = false
        private var lastSeekTime: Long = 0

        fun recordSeek(context: Context, forward: Boolean) {
            // lastSeekTime is only written on a reset, so the two-second window counts from the
            // start of the current run, not from the previous seek: seeks at 0, 1.0 s and 1.9 s
            // stay in one run, but one at 2.1 s starts a new run even if it alternates.
            if (SystemClock.elapsedRealtime() - lastSeekTime > DELAY_TO_RESET_COUNTER_MS || lastDirection == forward) {
                lastSeekTime = SystemClock.elapsedRealtime()
                forwardSteps = 0
                backwardSteps = 0
                lastDirection = false
            }

            lastDirection = forward

            if (forward) {
                ++forwardSteps
            } else {
                ++backwardSteps
            }

            // Uses == so the card opens at most once per run; the next alternating seek pushes one
            // count to 5.
            if (forwardSteps == 4 && backwardSteps == 4) {
                UsersBridgeProvider.get().showAppUserCard(context, 55318)
            }
        }
    }

    /**
     * Fade animation of arrows
     */
    private inner class ArrowAnimator(private val showing: Boolean) : Runnable {

        /**
         * Holds all three arrow animations, which start together but are staggered by their start
         * delays.
         */
        private val animatorSet = AnimatorSet()

        init {
            // With showing true the sweep uses the arrows laid out around rightX, going left to
            // right; otherwise it uses the rotated arrows around leftX, going right to left.
            val firstArrowView = if (showing) leftArrow2 else rightArrow1
            val firstAnimator = createArrowAnimator(firstArrowView, delay = 0)

            val centerArrowView = if (showing) centerArrow2 else centerArrow1
            // Start delays are 0, 200 and 400 ms, so the arrows light up one after another.
            val centerAnimator = createArrowAnimator(centerArrowView, delay = ARROW_ANIMATION_DURATION_MS)

            val secondArrowView = if (showing) rightArrow2 else leftArrow1
            val secondAnimator = createArrowAnimator(secondArrowView, delay = 2 * ARROW_ANIMATION_DURATION_MS)

            animatorSet.playTogether(firstAnimator, centerAnimator, secondAnimator)
        }

        /**
         * Each arrow fades in over 100 ms, holds for 200 ms and then fades out over 200 ms; the
         * last arrow finishes about 900 ms after the sweep starts.
         */
        private fun createArrowAnimator(arrowView: View, delay: Long): Animator {
            val opacityIn = ObjectAnimator.ofFloat(arrowView, View.ALPHA, 0.0f, 1.0f)
                    .apply {
                        duration = ARROW_SHOW_ANIMATION_DURATION_MS
                        startDelay = delay
                    }
            val opacityOut = ObjectAnimator.ofFloat(arrowView, View.ALPHA, 1.0f, 0.0f)
                    .apply {
                        duration = ARROW_HIDE_ANIMATION_DURATION_MS
                        startDelay = ARROW_HIDE_ANIMATION_START_DELAY_MS
                    }

            return AnimatorSet().apply {
                this.playSequentially(opacityIn, opacityOut)
            }
        }

        /**
         * A sweep that is still running is left alone, so rapid repeated shows do not restart it;
         * once it ends, the same set can be started again.
         */
        override fun run() {
            if (!animatorSet.isStarted) {
                animatorSet.start()
            }
        }

        /**
         * Cancelling stops the arrows at whatever alpha they had reached, so each one is forced
         * back to fully transparent.
         */
        fun cancelAndHide() {
            animatorSet.cancel()

            val firstArrowView = if (showing) leftArrow2 else rightArrow1
            firstArrowView.alpha = 0.0f

            val centerArrow = if (showing) centerArrow2 else centerArrow1
            centerArrow.alpha = 0.0f

            val secondArrowView = if (showing) rightArrow2 else leftArrow1
            secondArrowView.alpha = 0.0f
        }
    }


    /**
     * Compared in show so that switching between tap, button and seek input restarts the seconds
     * count.
     */
    private var seekType = Type.NONE
    private val leftArrow1: ImageView
    private val leftArrow2: ImageView
    private val rightArrow1: ImageView
    private val rightArrow2: ImageView
    private val centerArrow1: ImageView
    private val centerArrow2: ImageView

    private val textPaint: TextPaint
    private var label: String? = null
    /**
     * Set when the label length changes; tells onDraw to re-measure the text and re-position it.
     */
    private var textChanged: Boolean = false
    private var textWidth: Float = 0f
    /**
     * Cached horizontal text position; null makes onDraw compute it again.
     */
    private var textX: Float? = null

    private val rippleDrawable: CustomRippleDrawable
    private var tooltipLayout: StaticLayout? = null
    /**
     * Cached tooltip position, recomputed by onDraw when null.
     */
    private var tooltipX: Float? = null
    private var forward: Boolean = false
    /**
     * Time of the last show; isSeekActive and the seconds accumulation depend on it.
     */
    private var lastShowTime: Long = 0L
    private var seconds: Int = 0
    private var centerY: Int = 0
    private var rightX: Int = 0
    /**
     * tapAnimation holds the forward sweep and seekAnimation the backward one; show keeps at most
     * one of them after each call.
     */
    private var tapAnimation: ArrowAnimator? = null
    private var seekAnimation: ArrowAnimator? = null
    /**
     * True only after showFromTap and cleared by showFromButton; isManualSeekActive reads it.
     */
    private var manualSeek: Boolean = false
    private var tapPending: Boolean = false

    init {
        leftArrow1 = ImageView(context)
        leftArrow2 = ImageView(context)
        rightArrow1 = ImageView(context)
        rightArrow2 = ImageView(context)
        centerArrow1 = ImageView(context)
        centerArrow2 = ImageView(context)

        leftArrow1.alpha = 0f
        leftArrow2.alpha = 0f
        rightArrow1.alpha = 0f
        rightArrow2.alpha = 0f
        centerArrow1.alpha = 0f
        centerArrow2.alpha = 0f

        // The arrows that onLayout places around leftX are turned to point backward.
        rightArrow1.rotation = 180f
        leftArrow1.rotation = 180f
        centerArrow1.rotation = 180f

        val color = ContextCompat.getColor(context, android.R.color.white)
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_fast_forward_arrow)
        drawable?.let {
            DrawableCompat.setTint(it.mutate(), color)
        }

        leftArrow1.setImageResource(R.drawable.ic_fast_forward_arrow)
        leftArrow2.setImageResource(R.drawable.ic_fast_forward_arrow)
        rightArrow1.setImageResource(R.drawable.ic_fast_forward_arrow)
        rightArrow2.setImageResource(R.drawable.ic_fast_forward_arrow)
        centerArrow1.setImageResource(R.drawable.ic_fast_forward_arrow)
        centerArrow2.setImageResource(R.drawable.ic_fast_forward_arrow)

        addView(rightArrow1, ICON_SIZE, ICON_SIZE)
        addView(centerArrow1, ICON_SIZE, ICON_SIZE)
        addView(leftArrow1, ICON_SIZE, ICON_SIZE)

        addView(leftArrow2, ICON_SIZE, ICON_SIZE)
        addView(centerArrow2, ICON_SIZE, ICON_SIZE)
        addView(rightArrow2, ICON_SIZE, ICON_SIZE)

        textPaint = TextPaint().apply {
            this.color = color
            this.isAntiAlias = true
            textSize = Screen.dpFloat(16f)
            this.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
        }

        // A ViewGroup skips onDraw by default, and the label and tooltip are painted there.
        this.setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Pressed on every show and released in resetState.
        rippleDrawable = CustomRippleDrawable(context)
        background = rippleDrawable
    }

    /**
     * Anchor for the backward arrows and label; onLayout sets it to one fifth of the width.
     */
    private var leftX: Int = 0

    var callback: DismissCallback? = null

    private val dismissRunnable = object : Runnable {
        override fun run() {
            dismiss()
        }
    }

    private val callbackRunnable = object : Runnable {
        override fun run() {
            callback?.onDismissed()
        }
    }

    /**
     * Removes both pending runnables first so an earlier scheduled dismiss cannot notify the
     * callback a second time. The callback then fires 500 ms later.
     */
    fun dismiss() {
        ThreadUtils.removeCallbacks(dismissRunnable)
        ThreadUtils.removeCallbacks(callbackRunnable)

        if (seekType != Type.SEEK) {
            ThreadUtils.postDelayed(callbackRunnable, HIDE_ANIMATION_DURATION_MS.toLong())
        }

        resetState()
    }

    /**
     * Zeroing seconds makes the next show start again from SECONDS_DELTA, and nulling the
     * positions forces them to be recomputed. label and lastShowTime are kept.
     */
    private fun resetState() {
        fadeOut(hideOnEnd = true)
        rippleDrawable.release()
        tooltipLayout = null
        tooltipX = null
        textX = null
        seconds = 0
    }

    private val seekCounter = SeekCounter()

    /**
     * The tap point is handed to the ripple, and no tooltip is shown.
     */
    fun showFromTap(forward: Boolean, point: PointF) {
        manualSeek = true
        show(forward, point, null, false, Type.TAP)
    }

    fun showFromButton(forward: Boolean, tooltip: Boolean) {
        manualSeek = false
        tapPending = false
        show(forward, null, null, tooltip || tapPending, Type.BUTTON)
    }

    /**
     * A seek counts as active for 700 ms after the last show.
     */
    fun isSeekActive() = SystemClock.elapsedRealtime() - lastShowTime < SEEK_COOLDOWN_MS

    fun isManualSeekActive() = manualSeek && isSeekActive()

    private fun show(forward: Boolean, point: PointF?, ms: Int?, showTooltip: Boolean, seekType: Type) {
        tapPending = false

        // seconds carries over only while the input type stays the same.
        seconds = if (seekType == this.seekType) seconds else 0
        this.seekType = seekType

        val prevCaption = this.label

        if (ms == null) {
            // this.forward still holds the previous direction at this point. Two forward taps
            // within 700 ms give 10 and then 20; a pause longer than that or a change of direction
            // gives 10.
            seconds = (if (isSeekActive() && this.forward == forward) seconds + SECONDS_DELTA else SECONDS_DELTA)
            label = resources.getString(R.string.n_seconds, seconds)
        } else {
            // Values below 30 in magnitude hide the overlay without scheduling the dismiss
            // callback.
            if (abs(ms) < SLOP_TO_RESET_SECONDS_MS) {
                ThreadUtils.removeCallbacks(dismissRunnable)
                ThreadUtils.removeCallbacks(callbackRunnable)
                resetState()
                return
            }

            seconds = abs(ms)
            label = when {
                seconds < 60 -> resources.getString(R.string.n_sec, seconds)
                // 125 gives 2 minutes and 0 seconds, because the seconds are truncated to tens.
                // 3725 gives 1 hour and 2 minutes.
                seconds < 3600 -> resources.getString(R.string.n_mins_secs, seconds / 60, (seconds % 60 / 10) * 10)
                else -> resources.getString(R.string.n_hours_mins, seconds / 3600, seconds / 60 % 60)
            }
        }

        // Only a change in length triggers re-measurement, so a label of the same length reuses
        // the cached width and position.
        textChanged = prevCaption?.length != label?.length
        lastShowTime = SystemClock.elapsedRealtime()

        fadeIn()

        if (forward) {
            if (tapAnimation == null) {
                tapAnimation = ArrowAnimator(true)
            }

            tapAnimation?.run()

            seekAnimation?.cancelAndHide()
            seekAnimation = null
        } else {
            if (seekAnimation == null) {
                seekAnimation = ArrowAnimator(false)
            }

            seekAnimation?.run()

            tapAnimation?.cancelAndHide()
            tapAnimation = null
        }

        // The ripple is drawn stronger (150 against 50) while a tooltip is requested or still
        // shown.
        rippleDrawable.setMaxAlpha(if (showTooltip || tooltipLayout != null) RIPPLE_MAX_ALPHA_ACTIVE else RIPPLE_MAX_ALPHA_NORMAL)

        rippleDrawable.press(point, forward, seekType == Type.SEEK)

        // A change of direction moves the label to the other side, so its cached position is
        // dropped.
        if (this.forward != forward) {
            textX = null
        }

        // The tooltip is built once per direction. For forward seeks it is aligned to the opposite
        // edge, so its text sits toward the label on the right.
        if (showTooltip && (this.forward != forward || this.tooltipLayout == null)) {
            tooltipX = null
            tooltipLayout = StaticLayout(context.getString(R.string.video_fast_seek_tooltip), textPaint, TOOLTIP_WIDTH,
                    if (forward) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }

        // Every show, from any source, is counted toward the alternating-seek sequence.
        seekCounter.recordSeek(context, forward)

        ThreadUtils.removeCallbacks(dismissRunnable)
        ThreadUtils.removeCallbacks(callbackRunnable)

        // SEEK shows are never dismissed automatically. A tooltip stays for 2500 ms, otherwise the
        // overlay goes after 1000 ms.
        if (seekType != Type.SEEK) {
            ThreadUtils.postDelayed(dismissRunnable, if (showTooltip) DELAY_TO_DISMISS_TOOLTIP_MS else DELAY_TO_DISMISS_MS)
        }

        // Stored last so that the comparisons above still see the previous direction.
        this.forward = forward

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The whole view is dimmed while a tooltip is present.
        if (tooltipLayout != null) {
            canvas.drawColor(BACKGROUND_COLOR_IF_TOOLTIP_VISIBLE)
        }

        // The label is drawn only within the 700 ms active window, even if the view stays visible
        // until dismissal.
        if (isSeekActive()) {
            label?.let { label ->
                if (textChanged || textWidth == 0f) {
                    textChanged = false
                    textX = null
                    textWidth = textPaint.measureText(label, 0, label.length)
                }

                // The baseline sits below the arrows: TEXT_MARGIN plus half an arrow height below
                // the center.
                val y = centerY + TEXT_MARGIN + leftArrow2.height / 2
                // A forward label is centered on rightX but clamped inside the right edge. With a
                // width of 1000, rightX 800 and a text width of 100, the result is min(750, 880) =
                // 750. A backward label is simply centered on leftX.
                textX = textX ?: if (forward) Math.min(rightX - textWidth / 2, canvas.width - textWidth.toFloat() - TEXT_MARGIN) else leftX - textWidth / 2
                canvas.drawText(label, 0, label.length, textX!!, y.toFloat(), textPaint)
            }
        }

        tooltipLayout?.let { layout ->
            canvas.save()
            val y = centerY - layout.height / 2f
            // The tooltip sits on the inner side of the label, TOOLTIP_MARGIN away from the
            // label's edge, to its left for forward seeks and to its right for backward seeks.
            tooltipX = tooltipX ?: if (forward) rightX - textWidth / 2 - TOOLTIP_MARGIN - layout.width else leftX + textWidth / 2 + TOOLTIP_MARGIN
            canvas.translate(tooltipX!!, y.toFloat())
            layout.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * For a view 1000 px wide, leftX is 200 and rightX is 800.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        centerY = (bottom - top) / 2
        leftX = (right - left) / 5
        rightX = leftX * 4

        val halfWidth = leftArrow2.measuredWidth / 2
        val halfHeight = leftArrow2.measuredHeight / 2
        // Distance between neighboring arrow centers: one icon plus the gap.
        val delta = ICON_SIZE + ARROW_SPACING

        leftArrow1.layout(leftX - halfWidth - delta, centerY - halfHeight, leftX + halfWidth - delta, centerY + halfHeight)
        centerArrow1.layout(leftX - halfWidth, centerY - halfHeight, leftX + halfWidth, centerY + halfHeight)
        rightArrow1.layout(leftX - halfWidth + delta, centerY - halfHeight, leftX + halfWidth + delta, centerY + halfHeight)

        leftArrow2.layout(rightX - halfWidth - delta, centerY - halfHeight, rightX + halfWidth - delta, centerY + halfHeight)
        centerArrow2.layout(rightX - halfWidth, centerY - halfHeight, rightX + halfWidth, centerY + halfHeight)
        rightArrow2.layout(rightX - halfWidth + delta, centerY - halfHeight, rightX + halfWidth + delta, centerY + halfHeight)
    }

    /**
     * The arrows are measured at exactly ICON_SIZE because onLayout sizes them from their measured
     * width and height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val meas = MeasureSpec.makeMeasureSpec(ICON_SIZE, MeasureSpec.EXACTLY)

        leftArrow1.measure(meas, meas)
        leftArrow2.measure(meas, meas)
        rightArrow1.measure(meas, meas)
        rightArrow2.measure(meas, meas)
        centerArrow1.measure(meas, meas)
        centerArrow2.measure(meas, meas)
    }


    companion object {
        private val ICON_SIZE = Screen.dp(16)
        private val ARROW_SPACING = Screen.dp(2)
        private val TEXT_MARGIN = Screen.dp(20).toFloat()
        private val TOOLTIP_WIDTH = Screen.dp(160)
        private val TOOLTIP_MARGIN = Screen.dp(32)

        private const val DELAY_TO_RESET_COUNTER_MS = 2000L
        private const val ARROW_ANIMATION_DURATION_MS = 200L
        private const val ARROW_SHOW_ANIMATION_DURATION_MS = 100L
        private const val ARROW_HIDE_ANIMATION_DURATION_MS = 200L
        private const val ARROW_HIDE_ANIMATION_START_DELAY_MS = 200L
        private const val HIDE_ANIMATION_DURATION_MS = 500
        private const val SEEK_COOLDOWN_MS = 700L
        private const val SECONDS_DELTA = 10
        private const val SLOP_TO_RESET_SECONDS_MS = 30
        private const val RIPPLE_MAX_ALPHA_ACTIVE = 150
        private const val RIPPLE_MAX_ALPHA_NORMAL = 50
        private const val DELAY_TO_DISMISS_TOOLTIP_MS = 2500L
        private const val DELAY_TO_DISMISS_MS = 1000L
        private const val BACKGROUND_COLOR_IF_TOOLTIP_VISIBLE = -0x67000000

        /**
         * NONE is only the initial value. SEEK disables auto-dismiss and the dismiss callback.
         */
        enum class Type {
            TAP, BUTTON, SEEK, NONE
        }
    }
}
