/*
 * A clickable span that passes taps to a listener set after it is created, and draws its text in
 * the link color without an underline.
 */
package com.vtosters.lite

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** The "Show more" at the end of a cut text: a tap runs the listener that shows the rest. */
class ExpandTextSpan : ClickableSpan() {

    private var listener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        // Until a listener is set, or after it is set to null, a tap does nothing.
        listener?.onClick(widget)
    }

    override fun updateDrawState(paint: TextPaint) {
        paint.color = paint.linkColor
        paint.isUnderlineText = false
    }
}
