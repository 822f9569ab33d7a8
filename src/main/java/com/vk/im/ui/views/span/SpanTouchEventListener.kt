/*
 * Detects taps and long presses on the ClickableSpans of a TextView's text and reports them to
 * clickListener and longPressListener. A down on a span marks it pressed and posts
 * LongPressRunnable on a main-thread handler. An up on the same span before that runnable runs
 * dispatches a click. If the runnable fires first, it dispatches a long press, and the rest of the
 * gesture is consumed without a clickListener call. Every path that ends a press clears
 * pressedSpan, resets longPressTriggered and removes all handler callbacks, so at most one long
 * press is ever pending.
 */
package com.vk.im.ui.views.span

import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

class SpanTouchEventListener(private val textView: TextView) : View.OnTouchListener {
    private val handler = Handler(Looper.getMainLooper())
    private var pressedSpan: ClickableSpan? = null
    /**
     * True from the long press until the next press or cancel. It keeps onTouch consuming the
     * gesture's remaining events after pressedSpan is cleared, and it stops a click from being
     * dispatched.
     */
    private var longPressTriggered: Boolean = false

    private val longPressRunnable = LongPressRunnable()
    /**
     * The system long press timeout less 50 ms, for example 350 ms when the system value is 400
     * ms.
     */
    private val longPressTimeout =
        ViewConfiguration.getLongPressTimeout().minus(50).toLong()

    /**
     * Must be the text textView displays, since offsets from its layout index into it; while it is
     * null every event goes to the view.
     */
    var text: Spanned? = null
    var clickListener: OnSpanClickListener? = null
    var longPressListener: OnSpanLongPressListener? = null

    /**
     * Returns false when no text is set or the touch did not go down on a span, letting the view
     * handle it (its click and long press); the events of a touch that went down on a span are consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        val spanned = text
        if (spanned == null) {
            return false
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                val clickedSpan = findSpanAt(textView, spanned, event)
                if (clickedSpan != null) {
                    pressSpan(clickedSpan)
                    return true
                } else {
                    cancelPress()
                }
            }
            // Reached by non-down events with nothing tracked, and by a down off any span after
            // cancelPress has reset both fields.
            if (pressedSpan == null && !longPressTriggered) {
                return false
            }
            if (action == MotionEvent.ACTION_UP) {
                val clickedSpan = findSpanAt(textView, spanned, event)
                if (clickedSpan != null) {
                    // The span's own onClick runs on every up over a span, before finishTouch
                    // decides whether clickListener also gets a click.
                    clickedSpan.onClick(textView)
                    finishTouch(clickedSpan)
                    return true
                } else {
                    cancelPress()
                }
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                cancelPress()
            }
            // Move events are consumed, and so are ups and cancels while a press is tracked;
            // moving off the span does not cancel the press, because only the position at the up
            // is checked.
            return true
        }
    }

    private fun findSpanAt(textView: TextView, text: Spanned, event: MotionEvent): ClickableSpan? {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val paddingLeft = textView.totalPaddingLeft
        val paddingTop = textView.totalPaddingTop
        val offsetX = textView.scrollX
        val offsetY = textView.scrollY
        val textLayout = textView.layout

        // Maps view coordinates to layout coordinates. For example, y = 50 with 10 px top padding
        // and scrollY 0 asks for the line at y = 40. The offset is the character closest to the
        // adjusted x on that line.
        val line = textLayout.getLineForVertical(y - paddingTop + offsetY)
        val offset =
            textLayout.getOffsetForHorizontal(line, (x - paddingLeft + offsetX).toFloat())

        // When several ClickableSpans cover the offset, the first one getSpans returns wins.
        val spans = text.getSpans(offset, offset, ClickableSpan::class.java)
        return if (spans.isEmpty()) null else spans[0]
    }

    private fun dispatchClick() {
        if (pressedSpan is PressableSpan) {
            (pressedSpan as PressableSpan).setPressed(false)
            textView.invalidate()
        }
        clickListener?.run {
            textView.playSoundEffect(SoundEffectConstants.CLICK)
            onSpanClick(textView, pressedSpan!!)
        }
        // Removes the pending LongPressRunnable so a long press cannot follow the click.
        handler.removeCallbacksAndMessages(null)
        pressedSpan = null
        longPressTriggered = false
    }

    private fun pressSpan(span: ClickableSpan) {
        if (pressedSpan != null) {
            cancelPress()
        }
        if (span is PressableSpan) {
            span.setPressed(true)
            textView.invalidate()
        }
        handler.postDelayed(longPressRunnable, longPressTimeout)

        pressedSpan = span
        longPressTriggered = false
    }

    private inner class LongPressRunnable : Runnable {
        override fun run() {
            val span = pressedSpan
            if (span is PressableSpan) {
                span.setPressed(false)
                textView.invalidate()
            }
            longPressListener?.run {
                textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                // pressedSpan is non-null here because every path that clears it also removes this
                // runnable from the handler.
                onSpanLongPress(textView, pressedSpan!!)
            }
            handler.removeCallbacksAndMessages(null)
            pressedSpan = null
            longPressTriggered = true
        }
    }

    private fun finishTouch(clickedSpan: ClickableSpan) {
        // pressedSpan is null after a long press has fired, so that up ends here.
        if (pressedSpan == null) {
            return
        }
        // Checks identity: an up on a different span than the pressed one cancels the press
        // instead of clicking.
        if (pressedSpan !== clickedSpan) {
            cancelPress()
            return
        }
        if (!longPressTriggered) {
            dispatchClick()
        }
    }

    private fun cancelPress() {
        val span = pressedSpan
        if (span is PressableSpan) {
            span.setPressed(false)
            textView.invalidate()
        }
        handler.removeCallbacksAndMessages(null)
        pressedSpan = null
        longPressTriggered = false
    }
}
