/*
 * Draws a byte array as a row of vertically centred bars and also works as a seek control.
 * setWaveForm, setProgress, setIndeterminate and setPrimaryColor only store state and invalidate,
 * and onDraw reads all of it on each pass. Progress moves two ways: setProgress clamps it and
 * reports fromUser false. A drag while enabled sets it from the touch's x and reports fromUser
 * true, between start and end callbacks.
 */
package com.vk.im.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.vk.core.util.Screen

/**
 * A voice message's wave form: one bar per sample (0..31), the part played so far in the primary colour, the
 * rest faded. Dragged while enabled, it reports the progress chosen ([OnWaveFormChangeListener]); indeterminate,
 * all of it shows faded.
 */
class WaveFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnWaveFormChangeListener {
        fun onWaveFormChangeStart(view: WaveFormView)
        fun onWaveFormProgressChanged(view: WaveFormView, progress: Float, fromUser: Boolean)
        fun onWaveFormChangeEnd(view: WaveFormView)
    }

    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x52, 0x81, 0xb8) }
    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var waveForm = ByteArray(0)
    /**
     * Starts at 1, so every bar is drawn as played until a progress is set.
     */
    private var progress = 1f
    private var indeterminate = false
    private var listener: OnWaveFormChangeListener? = null

    init {
        // restPaint gets its colour only through this call, as the played colour faded.
        setPrimaryColor(playedPaint.color)
    }

    fun setOnWaveFormChangeListener(listener: OnWaveFormChangeListener?) {
        this.listener = listener
    }

    fun setWaveForm(waveForm: ByteArray) {
        this.waveForm = waveForm
        invalidate()
    }

    fun setPrimaryColor(color: Int) {
        playedPaint.color = color
        // The same red, green and blue as the played colour, at alpha 0x66.
        restPaint.color = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color))
        invalidate()
    }

    fun setProgress(progress: Float) {
        indeterminate = false
        this.progress = progress.coerceIn(0f, 1f)
        listener?.onWaveFormProgressChanged(this, this.progress, false)
        invalidate()
    }

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(Screen.dp(160), widthMeasureSpec), resolveSize(Screen.dp(24), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // An empty array or a view with no width has nothing to draw; the empty case would
        // otherwise divide by zero for the step.
        if (waveForm.isEmpty() || width == 0) return
        val step = width.toFloat() / waveForm.size
        // Each bar is 60% of its slot and at least 1 px wide: 160 px over 32 samples gives a 5 px
        // slot and a 3 px bar.
        val bar = maxOf(1f, step * 0.6f)
        waveForm.forEachIndexed { i, sample ->
            val h = maxOf(bar, height * (sample.toInt().coerceIn(0, 31) / 31f))
            val x = i * step
            // A bar counts as played when its left edge lies before the progress point.
            val paint = if (!indeterminate && x < width * progress) playedPaint else restPaint
            canvas.drawRect(x, (height - h) / 2f, x + bar, (height + h) / 2f, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return false
        // The touch's x as a fraction of the width, clamped so that a drag past either edge gives
        // 0 or 1.
        val chosen = (event.x / width).coerceIn(0f, 1f)
        when (event.actionMasked) {
            // A press only announces the start; progress changes from the first move or on
            // release.
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onWaveFormChangeStart(this)
            }
            MotionEvent.ACTION_MOVE -> {
                progress = chosen
                listener?.onWaveFormProgressChanged(this, chosen, true)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                progress = chosen
                listener?.onWaveFormProgressChanged(this, chosen, true)
                listener?.onWaveFormChangeEnd(this)
                invalidate()
            }
        }
        // Consuming every event of the gesture is what lets MOVE and UP arrive here.
        return true
    }
}
