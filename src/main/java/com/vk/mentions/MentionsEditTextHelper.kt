/*
 * Keeps mention spans in an EditText in step with its text and tells a suggestion viewer what the
 * user is typing. As a TextWatcher, onTextChanged finds the nearest mention start before the
 * cursor and sends the typed query to the viewer. Once the helper is enabled, afterTextChanged
 * turns the segments from TextMentionsHelper.getSpannableStrings into spans and trims or drops
 * spans that the current mention range no longer fits. insertMention swaps the typed fragment for
 * a span-bearing mention, and getFormattedText turns the spans back into formatted strings.
 * afterTextChanged reads cursorPosition, which only onCursorMoved sets.
 */
package com.vk.mentions

import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import com.vk.mentions.utils.DefaultMentionSpanProvider
import com.vk.mentions.helpers.TextMentionsHelper

class MentionsEditTextHelper(
    private val editText: EditText,
    private val suggestViewer: MentionSuggestViewer,
    private val spanProvider: MentionSpanProvider<*> = DefaultMentionSpanProvider(editText.context),
) : TextWatcher {
    private var formatter: MentionFormatter = BracketMentionFormatter()
    private val secondaryFormatter: BpMentionFormatter = BpMentionFormatter()
    /**
     * Holds the mention start last reported to the viewer; it starts null, so the first check
     * always calls onMentionStartChanged.
     */
    private var lastCursorStart: Int? = null
    /**
     * onTextChanged sets this, and insertMention falls back to it when the selection end is not
     * inside the text.
     */
    private var mentionIndex = -1
    private var textEmpty = true
    private var cursorPosition: Int = 0
    /**
     * Starts false, so afterTextChanged does nothing until setEnabled(true) is called.
     */
    private var enabled: Boolean = false
    private var ignoreChange: Boolean = false

    fun getFormattedText(): String {
        val plainText = editText.text.toString()
        val text = editText.editableText ?: return plainText
        // Spans are replaced from the last start to the first, so a replacement never shifts the
        // offsets of spans not yet handled; for spans at 0..4 and 10..15, rewriting 10..15 first
        // leaves 0..4 valid.
        val spans = text.getSpans(0, plainText.length, spanProvider.spansClass).sortedByDescending { text.getSpanStart(it) }
        val builder = StringBuilder(plainText)
        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            val mentionText = text.subSequence(spanStart, spanEnd).toString()
            val replacement = when (span) {
                is BpMentionSpans -> secondaryFormatter.format(span, mentionText)
                else -> formatter.format(span, mentionText)
            }
            builder.replace(spanStart, spanEnd, replacement)
        }
        return builder.toString()
    }

    fun setFormatter(formatter: MentionFormatter) {
        this.formatter = formatter
    }

    /**
     * end defaults to the selection end. With the cursor at the very end of a 6-character text,
     * end is 6, which is outside 0 until 6, so start comes from mentionIndex; maxOf turns a
     * mentionIndex of -1 into 0.
     */
    fun insertMention(mentionId: Int, mentionText: String, emptyPrefix: Boolean = false, indexStart: Int? = null, indexEnd: Int? = null) {
        val string = editText.text.toString()
        val end = indexEnd ?: editText.selectionEnd
        val start = indexStart ?: maxOf(0, when {
            end !in 0 until string.length -> mentionIndex
            else -> TextMentionsHelper.getNearestMentionIndex(string, end)
        })
        val nearestMentionIndex = TextMentionsHelper.getMentionEnd(string, start, end)
        val isMentionAfter = start >= 1 && string[start - 1].let { it == ' ' || it == '\n' }
        val isSpaceAfterCursor = end > 0 && string.length > end && string[end] == ' '
        // add space after mention
        val needAppendSpace = !isSpaceAfterCursor || indexEnd == null
        // A leading space is added when the mention does not begin the text and no space or
        // newline comes before it; after "hi," it becomes " name".
        val addSpace = !isMentionAfter && start > 0
        val existingSpans = getSpansInRange(start, nearestMentionIndex)
        var between = hasSpansInRange(start, nearestMentionIndex)

        if (emptyPrefix) {
            between = false
        }

        if (start <= nearestMentionIndex && !between) {
            val spans = spanProvider.createSpans(mentionId)
            if (spans != null) {
                // Only mentions of more than one word are underlined.
                spans.setUnderlined(mentionText.contains(' '))
                try {
                    val text = editText.editableText
                    if (text != null) {
                        existingSpans?.forEach { text.removeSpan(it) }
                        val mentionSourceQuery = (if (addSpace) " " else "") + mentionText
                        val prefixCount = if (addSpace) 1 else 0
                        val spannableString = SpannableString(mentionSourceQuery)
                        // The span covers just mentionText, not the added leading space.
                        spannableString.setSpan(spans, prefixCount, mentionText.length + prefixCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text.replace(start, nearestMentionIndex, spannableString)
                        if (needAppendSpace) {
                            text.insert(start + spannableString.length, " ")
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        if (this.enabled == enabled) {
            return
        }
        this.enabled = enabled
        if (enabled) {
            // The current text is processed again so that anything typed while the helper was
            // disabled gets its spans.
            afterTextChanged(editText.text)
        }
    }

    fun hasMentionAt(index: Int): Boolean {
        // Checks one character on each side of index.
        return hasSpansInRange(index - 1, index + 1)
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null) {
            return
        }

        if (!enabled) {
            return
        }

        if (ignoreChange) {
            ignoreChange = false
            return
        }

        val spanners = TextMentionsHelper.getSpannableStrings(s)
        spanners?.sortedBy { it.start }?.let {
            // Segment offsets refer to the text as it was before any replacement. Each replacement
            // shortens the text by end - start - text.length, so that running total is taken off
            // later offsets; a segment 0..10 with 4-character text gives quFrom 6, so a segment at
            // 12..20 is applied at 6..14.
            var quFrom = 0
            for (span in it) {
                val start = span.start - quFrom
                val end = span.end - quFrom

                if (start < 0 || s.length < start ||
                    end < 0 || s.length < end
                    ) {
                    continue
                }
                // The replace below calls this watcher again in a nested call; the flag makes that
                // call reset itself and return.
                ignoreChange = true
                s.replace(start, end, span.text)
                quFrom += span.end - span.start - span.text.length

                val spansColor = spanProvider.color
                val spans = when {
                    // Segments of type BpMentionModels get a BpMentionSpans only when the provider
                    // has a colour; every other case goes through resolveSpans.
                    span is BpMentionModels && spansColor != null ->
                        BpMentionSpans(span.bpOwnerId, spansColor, span.bpGroup, span.bpIndex)

                    else -> spanProvider.resolveSpans(span)
                }

                if (span.text.contains(' ') && spans != null) {
                    spans.setUnderlined(true)
                }
                s.setSpan(spans, start, span.text.length + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val string = editText.text.toString()
        val start = TextMentionsHelper.getStartIndexOfMentions(string, editText.selectionEnd)
        // мы поменяли позицию выборки - начался новый саджест
        if (lastCursorStart == null || lastCursorStart != start) {
            suggestViewer.onMentionStartChanged(lastCursorStart, start)
            lastCursorStart = start
        }
        // проверяем на спаны с учетом что мы вышли за границы и только если не в спанах - работаем
        val end = TextMentionsHelper.getEndIndexOfMentions(string, editText.selectionEnd)
        val currentSpans = s.getSpans(start, end, spanProvider.spansClass)

        if (currentSpans.isNotEmpty()) {
            // A single span that reaches past [start, end) is removed. It is set again over the
            // union of both ranges only while cursorPosition is between spanStart - 1 and spanEnd;
            // otherwise it stays removed.
            if (currentSpans.size == 1) {
                val spanStart = s.getSpanStart(currentSpans[0])
                val spanEnd = s.getSpanEnd(currentSpans[0])
                if (start < spanStart || spanEnd < end) {
                    // mention range goes beyond the span
                    s.removeSpan(currentSpans[0])
                    if (spanStart - 1 <= cursorPosition && spanEnd >= cursorPosition) {
                        s.setSpan(currentSpans[0],
                            if (start < spanStart) start else spanStart,
                            if (spanEnd < end) end else spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            } else if (currentSpans.size > 1) {
                // When more than one span overlaps the mention range, all of them are removed.
                currentSpans.indices.forEach {
                    s.removeSpan(currentSpans[it])
                }
            }
        }
    }

    fun onCursorMoved(selStart: Int) {
        cursorPosition = selStart
        val string = editText.text.toString()
        val start = TextMentionsHelper.getStartIndexOfMentions(string, selStart)
        if (lastCursorStart == null || lastCursorStart != start) {
            suggestViewer.onMentionStartChanged(lastCursorStart, start)
            lastCursorStart = start
        }
        // An index outside the text is read as a space, so it never counts as a mention start.
        val char = string.getOrNull(start) ?: ' '
        if (TextMentionsHelper.isStartMentionChar(char) && start < selStart) {
            val end = TextMentionsHelper.getEndIndexOfMentions(string, selStart)
            // A failed substring gives an empty query, not an exception.
            val query = try {
                string.substring(start + 1, end)
            } catch (e: IndexOutOfBoundsException) {
                ""
            }
            suggestViewer.setQuery(query)
        } else {
            suggestViewer.onNoMentionTyped()
        }
        val spanId = getSpanIdAt(selStart)
        // 0 means there is no IdMentionSpans under the cursor.
        if (spanId != 0) {
            suggestViewer.onCursorInMention(spanId)
        }
    }

    fun hasMentionSpans(): Boolean {
        return hasSpansInRange(0, editText.length())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    fun isIgnoringChange(): Boolean = ignoreChange

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        textEmpty = s.isNullOrEmpty()
        // For empty text, suggestions are cleared and nothing more is done.
        if (textEmpty || s == null) {
            suggestViewer.onNoMentionTyped()
            return
        }
        val string = editText.text.toString()
        val end = if (textEmpty) string.length else editText.selectionEnd

        // The search starts at end - 1, the character just typed before the cursor.
        mentionIndex = TextMentionsHelper.getNearestMentionIndex(string, end - 1)

        if (mentionIndex < 0) {
            suggestViewer.onNoMentionTyped()
        } else {
            // The span check covers one character before and two after the mention start, limited
            // to the text bounds.
            var fromSpanIndex = if (mentionIndex > 0) mentionIndex - 1 else mentionIndex
            val toSpanIndex = if (mentionIndex + 2 < s.length) mentionIndex + 2 else mentionIndex

            // A query is sent only when no span sits at the mention start and the text typed since
            // then has no whitespace; otherwise the viewer is not told.
            if (!hasSpansInRange(fromSpanIndex, toSpanIndex)) {
                val query = string.substring(mentionIndex + 1, end)
                if (!query.any { it.isWhitespace() }) {
                    suggestViewer.setQuery(query)
                    return
                }
            }
        }
    }

    /**
     * Returns null when the EditText has no editable text.
     */
    private fun getSpansInRange(fromSpanIndex: Int, toSpanIndex: Int): Array<Spans>? {
        val currentSpans = editText.editableText ?: return null
        return currentSpans.getSpans(fromSpanIndex, toSpanIndex, spanProvider.spansClass)
    }

    private fun hasSpansInRange(fromSpanIndex: Int, toSpanIndex: Int): Boolean {
        val currentSpans = editText.editableText ?: return false
        val spans = currentSpans.getSpans(fromSpanIndex, toSpanIndex, spanProvider.spansClass)
        return spans.isNotEmpty()
    }

    /**
     * Returns 0 when there is no span at the position or when the first span found is not an
     * IdMentionSpans.
     */
    private fun getSpanIdAt(cursorPosition: Int): Int {
        val currentSpans = editText.editableText ?: return 0
        val spans = currentSpans.getSpans(cursorPosition, cursorPosition, spanProvider.spansClass)
        if (spans.isEmpty()) {
            return 0 // не выделяли
        }
        val span = spans.first()
        return if (span is IdMentionSpans) span.getId() else 0
    }
}
