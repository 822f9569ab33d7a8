/*
 * Replaces the word "boom" in a TextView's text with a tinted icon.
 */
package com.vk.music.n

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.vk.core.util.DrawableUtils

object BoomViewHelper {

    @JvmStatic
    fun applyBoomIcon(
        textView: TextView,
        @ColorRes tintColorRes: Int,
        @DrawableRes imageResId: Int = R.drawable.ic_play_boom_20,
    ) {
        val d = DrawableUtils.tint(textView.context, imageResId, tintColorRes)
        replaceBoomWithImage(textView, d)
    }

    @JvmStatic
    fun replaceBoomWithImage(
        textView: TextView,
        drawable: Drawable
    ) {
        val text = textView.text.toString()

        val ssb = SpannableStringBuilder(text)

        // ImageSpan draws the drawable within its bounds, so the bounds are first set to its
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)

        // Only the first match is covered, in any letter case; on screen the span takes the place
        // of those four characters.
        val i = text.indexOf("boom", ignoreCase = true)
        ssb.setSpan(span, i, i + "boom".length, 0)

        textView.text = ssb
    }
}
