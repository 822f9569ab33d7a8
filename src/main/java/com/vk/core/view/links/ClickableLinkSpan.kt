package com.vk.core.view.links

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.vk.dto.newsfeed.AwayLink

/** A link span of a text: tells its listener of a click; drawn in the link colour, bold or highlighted when set. */
abstract class ClickableLinkSpan(private val listener: ClickableLinkSpanListener?, private val link: AwayLink) : ClickableSpan() {

    interface ClickableLinkSpanListener {
        fun onClick(link: AwayLink)
    }

    private var bold = false
    private var highlighted = false

    fun bold(bold: Boolean) {
        this.bold = bold
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    override fun onClick(widget: View) {
        listener?.onClick(link)
    }

    override fun updateDrawState(paint: TextPaint) {
        paint.color = paint.linkColor
        paint.isUnderlineText = false
        paint.isFakeBoldText = bold || highlighted
    }
}
