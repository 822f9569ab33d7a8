/*
 * A click on this span passes its mention text to the optional callback, and the span paints its
 * text in its own colour, with underlining on by default.
 */
package com.vk.mentions

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt

class ClickableMentionSpans(
    val mentionText: String,
    @ColorInt private var color: Int = 0,
    private val clickAction: ((String) -> Unit)? = null
) : ClickableSpan(), Spans {
    private var isUnderlined: Boolean = true

    fun isUnderlined(): Boolean = isUnderlined

    override fun setUnderlined(underlined: Boolean) {
        isUnderlined = underlined
    }

    fun getColor() = color

    override fun setColor(color: Int) {
        this.color = color
    }

    override fun onClick(widget: View) {
        clickAction?.invoke(mentionText)
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        // Zero means no colour was set, so the link colour from the superclass is kept.
        if (color != 0) {
            paint.color = color
        }
        paint.isUnderlineText = isUnderlined()
    }
}
