/*
 * Span helpers for SpannableStringBuilder. Each one sets a single span and returns the builder, so
 * calls can be chained.
 */
package com.vk.extensions

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan

/** Colours the text from [start] to [end] (exclusive). */
fun SpannableStringBuilder.setForegroundColor(color: Int, start: Int, end: Int): SpannableStringBuilder {
    // Example: on "abcdefg", start 2 and end 5 colour "cde". SPAN_EXCLUSIVE_EXCLUSIVE keeps text
    // inserted later at either edge out of the span.
    setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** Puts [color] behind the text from [start] to [end] (exclusive). */
fun SpannableStringBuilder.setBackgroundColor(color: Int, start: Int, end: Int): SpannableStringBuilder {
    // Uses the same range rules as the foreground colour, and both spans can cover the same text.
    setSpan(BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** A copy of the text with its spans, which later changes of this builder don't reach. */
fun CharSequence.toSpannableCopy(): SpannableString = SpannableString(this)

/** Sets the text from [start] to [end] (exclusive) in [font]. */
fun SpannableStringBuilder.setFont(font: android.graphics.Typeface, start: Int, end: Int): SpannableStringBuilder {
    // TypefaceSpan takes the Typeface object itself here, so the font doesn't have to be a named
    // family.
    setSpan(android.text.style.TypefaceSpan(font), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}
