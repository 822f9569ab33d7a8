/*
 * Draws the time itself rather than in a child view. setTimeText grows the bottom padding by one
 * line of the smaller time paint, and onDraw writes the time right-aligned into that strip.
 * Touches go to a SpanTouchEventListener, which receives the current text on every setText and
 * holds the span listeners set here.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spanned
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.span.SpanTouchEventListener

/**
 * The text of a message part with the message's time drawn in its bottom-end corner (on a line of
 * its own under the text); taps and long presses on the text's links go to the span listeners.
 */
open class MsgPartTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle), WithTime {

    private val spanTouchListener = SpanTouchEventListener(this)
    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var timeText: CharSequence? = null
    /**
     * setTimeText always adds to this value captured at construction, not to the current padding,
     * so repeated calls don't accumulate.
     */
    private val basePaddingBottom = paddingBottom

    init {
        timePaint.textSize = textSize * 0.8f
        // The colour is copied from the text colour once; only setTimeTextColor changes it
        // afterwards.
        timePaint.color = currentTextColor
        timePaint.textAlign = Paint.Align.RIGHT
        setOnTouchListener(spanTouchListener)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // The init block runs after the constructor's first setText.
        @Suppress("SENSELESS_COMPARISON")
        if (spanTouchListener != null) {
            spanTouchListener.text = getText() as? Spanned
        }
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        spanTouchListener.clickListener = listener
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        spanTouchListener.longPressListener = listener
    }

    override fun setTimeText(text: CharSequence?) {
        timeText = text
        // For example, a base of 10 px and a time fontSpacing of 37 px give a bottom padding of 47
        // px. A null or empty time restores 10.
        val extra = if (text.isNullOrEmpty()) 0 else (timePaint.fontSpacing).toInt()
        setPadding(paddingLeft, paddingTop, paddingRight, basePaddingBottom + extra)
        invalidate()
    }

    fun getTimeText(): CharSequence? = timeText

    fun setTimeTextColor(@ColorInt color: Int) {
        timePaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val time = timeText ?: return
        // With Paint.Align.RIGHT, x is the text's right end. The baseline sits one descent above
        // the base padding, inside the extra strip.
        canvas.drawText(time, 0, time.length, (width - paddingRight).toFloat(), (height - basePaddingBottom - timePaint.descent()), timePaint)
    }
}
