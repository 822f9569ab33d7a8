package com.vk.core.view.links

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.vk.dto.newsfeed.AwayLink

/** A link span of a text: tells its listener of a click; drawn in the link colour, bold or highlighted when set. */
abstract class ClickableLinkSpan(private val listener: ClickableLinkSpanListener?, private val link: AwayLink) : ClickableSpan() {

    companion object {
        /** The theme attribute of the links' colour. */
        const val LINK_COLOR_ATTR = com.vtosters.lite.R.attr.text_link
    }

    interface ClickableLinkSpanListener {
        fun onClick(link: AwayLink)
    }

    private var bold = false
    private var colorAttr = 0

    /** Draws the link in the theme's colour of [attr] rather than the text's link colour. */
    fun setColorAttr(attr: Int) {
        colorAttr = attr
    }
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
        paint.color = if (colorAttr != 0) com.vk.core.ui.themes.VKThemeHelper.resolveColor(colorAttr) else paint.linkColor
        paint.isUnderlineText = false
        paint.isFakeBoldText = bold || highlighted
    }
}
