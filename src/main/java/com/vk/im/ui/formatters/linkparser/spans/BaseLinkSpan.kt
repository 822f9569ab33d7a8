/*
 * Styles link text for PressableSpan: the paint uses the link color, underlined only when that
 * color is white; while pressed, the color gets 0.9 alpha and a fixed background color.
 */
package com.vk.im.ui.formatters.linkparser.spans

import android.graphics.Color
import android.text.TextPaint
import android.view.View

import com.vk.core.util.ColorUtils
import com.vk.im.ui.views.span.PressableSpan

open class BaseLinkSpan : PressableSpan() {
    companion object {
    }

    override fun onClick(widget: View) {
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // isPressed, inherited from PressableSpan, chooses between the plain and pressed styling.
        if (!isPressed) {
            ds.isUnderlineText = ds.linkColor == Color.WHITE
            ds.color = ds.linkColor
        } else {
            val underline = ds.linkColor == Color.WHITE
            ds.isUnderlineText = underline
            ds.color = ColorUtils.withAlpha(ds.linkColor, 0.9f)
            ds.bgColor = 570425344
        }
    }

}
