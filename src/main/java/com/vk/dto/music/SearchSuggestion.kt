/*
 * An immutable suggested query whose title, search context and highlight are read through plain
 * getters; a caller that gives no highlight gets an empty one.
 */
package com.vk.dto.music

/** A query offered for search, with the context the server gave it. */
class SearchSuggestion(private val title: String, private val searchContext: String?, private val highlight: String = "") {
    fun getTitle() = title

    fun getSearchContext() = searchContext

    /** The part of the title that matches what was typed (empty: none). */
    fun highlightText(): String = highlight
}
