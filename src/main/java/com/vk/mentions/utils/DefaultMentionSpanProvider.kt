/*
 * Reads colorAccent from the context's theme on every call and gives it to new IdMentionSpans. A
 * theme without colorAccent gives null, which createSpans turns into 0.
 */
package com.vk.mentions.utils

import android.content.Context
import com.vk.mentions.MentionSpanProvider
import com.vk.mentions.IdMentionSpans

/** Id mention spans in the theme's accent colour. */
class DefaultMentionSpanProvider(private val context: Context) : MentionSpanProvider<IdMentionSpans>() {

    override fun getColor(): Int? {
        val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        try {
            return if (attrs.hasValue(0)) attrs.getColor(0, 0) else null
        } finally {
            // recycle runs in finally, so the TypedArray is returned even when reading the color
            // throws.
            attrs.recycle()
        }
    }

    override fun createSpans(id: Int): IdMentionSpans = IdMentionSpans(id, getColor() ?: 0)
}
