package com.vk.dto.music

/** A query offered for search, with the context the server gave it. */
class SearchSuggestion(private val title: String, private val searchContext: String?) {
    fun getTitle() = title

    fun getSearchContext() = searchContext
}
