/*
 * Builds styled CharSequences with SpannableStringBuilder and ForegroundColorSpan. Colours are
 * resolved from a theme attribute through getAttrColor at each call. The explicit mark goes in the
 * TextView's end compound drawable slot. formatTitle and formatTitleWithSubtitle go straight to
 * format, and VideoFormatter builds its featured-artists line through format.
 */
package com.vk.core.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.vk.core.util.getAttrColor
import com.vtosters.lite.R

/** Titles of tracks and videos: the subtitle after the title in a secondary colour, the explicit mark. */
object MediaFormatter {

    /** The title, then a space and the subtitle in the colour of [colorAttr] (no subtitle: the title alone). */
    @JvmStatic
    fun format(context: Context, title: CharSequence?, subtitle: String?, @AttrRes colorAttr: Int): CharSequence {
        // A null title becomes empty, so the result then begins with the space before the
        // subtitle.
        val text = SpannableStringBuilder(title ?: "")
        if (!subtitle.isNullOrEmpty()) {
            // start skips the space, so only the subtitle is coloured. Title "Song" and subtitle
            // "Live" give "Song Live", with the span over 5..9.
            val start = text.length + 1
            text.append(' ').append(subtitle)
            text.setSpan(ForegroundColorSpan(attrColor(context, colorAttr)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    @JvmStatic
    fun formatTitle(context: Context, title: String?, subtitle: String?, @AttrRes colorAttr: Int): CharSequence =
        format(context, title, subtitle, colorAttr)

    @JvmStatic
    fun formatTitleWithSubtitle(context: Context, title: String?, subtitle: String?, @AttrRes colorAttr: Int): CharSequence =
        format(context, title, subtitle, colorAttr)

    /** The title with each occurrence of [highlight] (any case) in the colour of [colorAttr]. */
    @JvmStatic
    fun formatWithHighlight(context: Context, title: String?, highlight: String?, @AttrRes colorAttr: Int): CharSequence {
        val text = SpannableStringBuilder(title ?: "")
        if (highlight.isNullOrEmpty()) return text
        val color = attrColor(context, colorAttr)
        // Matches never overlap: each search starts after the end of the previous match. So
        // "banana" with "ana" colours only 1..4.
        var from = text.indexOf(highlight, 0, ignoreCase = true)
        while (from >= 0) {
            text.setSpan(ForegroundColorSpan(color), from, from + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = text.indexOf(highlight, from + highlight.length, ignoreCase = true)
        }
        return text
    }

    /** Shows the explicit mark after the text, tinted with [colorRes], or takes it away. */
    fun setExplicitIcon(textView: TextView, explicit: Boolean, @ColorRes colorRes: Int) {
        // mutate() gives this drawable its own state, so the tint doesn't reach other users of the
        // same resource. A missing drawable leaves no icon.
        val icon = if (explicit) ContextCompat.getDrawable(textView.context, R.drawable.ic_explicit_16)?.mutate()?.also {
            it.setTint(ContextCompat.getColor(textView.context, colorRes))
        } else null
        // Only the end slot is set; the start, top and bottom drawables are cleared.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }

    private fun attrColor(context: Context, @AttrRes attr: Int): Int =
        context.getAttrColor(attr)
}
