/*
 * Turns text into a SpannableStringBuilder with link spans by running an ordered set of Parser
 * objects over it, then shortening long spans. parse first calls containsLinks, which stops at the
 * first parser whose cheap matches check succeeds, and only then copies the text into a builder.
 * applyParsers calls each parser's linkify in map order with the shared span factory. Parsers skip
 * ranges that already carry a span, so earlier types win overlaps: a mention is claimed before any
 * URL or phone number inside it.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import com.vk.core.extensions.CollectionExt
import com.vk.im.ui.formatters.linkparser.spans.BaseLinkSpanFactory

class LinkParser constructor(
        supportedLinkTypes: Collection<LinkType> = LinkType.values().toMutableList()) {

    //region Static
    companion object {
        /**
         * The insertion order of this LinkedHashMap is the linkify order, so moving an entry
         * changes which type claims overlapping text. These parser objects are shared by every
         * LinkParser instance.
         */
        private val defaultParsers = LinkedHashMap<LinkType, Parser>().apply {
            put(LinkType.MENTION_PERSON, ParserMention())
            put(LinkType.MENTION_LINK, ParserLinkMention())
            put(LinkType.EMAIL, ParserEmail())
            put(LinkType.URL, ParserUrl())
            put(LinkType.HASHTAG, ParserHashtag())
            put(LinkType.NUMBERS, ParserNumbers())
            put(LinkType.PHONE, ParserPhone())
        }
    }
    //endregion

    //region Fields
    private val parsers = LinkedHashMap(defaultParsers).apply {
        CollectionExt.retainKeys(this, supportedLinkTypes)
    }

    private var maxLength: Int = 40
    private var spanFactory: LinkSpanFactory = BaseLinkSpanFactory()
    //endregion

    //region Private methods

    private fun applyParsers(builder: SpannableStringBuilder): SpannableStringBuilder {
        for (entry in parsers.entries) {
            entry.value.linkify(builder, spanFactory)
        }
        // get and truncate all spans
        val spans = builder.getSpans(0, builder.length - 1, Any::class.java)
        // Spans of every type are checked here, including spans copied from the input text, not
        // only the ones the parsers added.
        truncateSpans(builder, maxLength, spans)
        return builder
    }

    /**
     * Truncate text of the spans in [builder] that are longer than [length]
     */
    private fun truncateSpans(builder: SpannableStringBuilder, length: Int, spans: Array<out Any>) {
        for (i in spans.indices) {
            val link = spans[i]
            val start = builder.getSpanStart(link)
            val end = builder.getSpanEnd(link)
            if (end - start > length) {
                val flags = builder.getSpanFlags(link)
                // Example with length 40: a 50-character span at 10 becomes its first 40
                // characters plus an ellipsis, 41 in all, and the span is re-set over 10 to 51
                // with its old flags.
                val substring = builder.subSequence(start, end).let { it.subSequence(0, length).toString() + "\u2026" }
                builder.replace(start, end, substring)
                builder.removeSpan(link)
                builder.setSpan(link, start, start + substring.length, flags)
            }
        }
    }
    //endregion

    //region Public methods

    /**
     * Check if [text] contains any type of link
     */
    fun containsLinks(text: CharSequence): Boolean {
        if (text.isEmpty()) return false

        for (entry in parsers.entries) {
            if (entry.value.matches(text)) {
                return true
            }
        }

        return false
    }

    /**
     * Convert the [text] into Spannable with link spans
     */
    fun parse(text: CharSequence): CharSequence {
        if (containsLinks(text)) {
            val str = SpannableStringBuilder(text)
            applyParsers(str)
            return str
        }
        // With no match, the input object itself is returned and no builder is created.
        return text
    }
    //endregion
}
