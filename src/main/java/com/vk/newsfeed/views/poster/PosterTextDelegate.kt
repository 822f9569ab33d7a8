/*
 * Keeps a text view's size matched to its length against the poster's text limit, and its mention
 * links coloured like the text; updateTextSize has to be called again after the text changes.
 */
package com.vk.newsfeed.views.poster

import android.util.TypedValue
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Poster

/**
 * What the poster's text views share: the text shrinks as it grows (large for a short line,
 * smaller as it nears the poster's limit), and mentions take the poster's text colour.
 */
class PosterTextDelegate(private val view: TextView) {
    private var constants: Poster.Constants? = null
    private var withMentionsParsing = false

    fun setConstants(constants: Poster.Constants?) {
        this.constants = constants
        // Resizes at once, with no extra size, since the limit may have changed.
        updateTextSize(0)
    }

    /** Sets the size for the text's length, plus [additionalSizeSp]. */
    fun updateTextSize(additionalSizeSp: Int) {
        // With no constants the limit is 160: 40 characters give a share of 0.25 and 28sp, 96 give
        // 0.6 and 24sp, and 97 give 20sp. A limit of 0 gives infinity or NaN, and so 20sp.
        val limit = constants?.maxTextLength ?: 160
        val share = view.length().toFloat() / limit
        val size = when {
            share <= 0.25f -> 28
            share <= 0.6f -> 24
            else -> 20
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size + additionalSizeSp).toFloat())
    }

    fun setTextColor(color: Int) {
        // Only the link colour is set, and only while mentions are parsed; the view's own text
        // colour is left as it is.
        if (withMentionsParsing) view.setLinkTextColor(color)
    }

    fun setWithMentionsParsing(withMentionsParsing: Boolean) {
        this.withMentionsParsing = withMentionsParsing
        // Links start in the colour the text has now.
        if (withMentionsParsing) view.setLinkTextColor(view.currentTextColor)
    }
}
