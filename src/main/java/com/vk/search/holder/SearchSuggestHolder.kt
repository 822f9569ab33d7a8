/*
 * Builds the "did you mean" text by rewriting a builder the caller passes in: it is emptied, then
 * gets the localized prompt, a space and the query in bold.
 */
package com.vk.search.holder

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.graphics.Typeface
import com.vtosters.lite.R

/** The search's "did you mean" line: the server's suggested query in bold after its prompt. */
object SearchSuggestHolder {

    /** Fills [builder] (reused between results) with the line for [suggestedQuery] and gives it. */
    @JvmStatic
    fun createSuggestion(context: Context, builder: SpannableStringBuilder, suggestedQuery: String?): CharSequence {
        builder.clear()
        // Drops any span left from the previous result so the old bold range can't carry over.
        builder.clearSpans()
        builder.append(context.getString(R.string.search_suggestion_prompt)).append(' ')
        // The bold range starts at the first character after the prompt and its space.
        val start = builder.length
        // A null query appends nothing, so the span is empty and only the prompt shows.
        builder.append(suggestedQuery.orEmpty())
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}
