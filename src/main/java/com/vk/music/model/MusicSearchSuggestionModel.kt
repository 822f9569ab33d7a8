/*
 * Declares the contract of the suggestion model. It is started and ended as an ActiveModel and
 * reports a changed query, updated lists or a failure through the Listener callbacks. It keeps two
 * lists, recent queries and suggestions, and submitted queries and chosen suggestions feed the
 * recent one.
 */
package com.vk.music.model

import com.vk.music.common.ActiveModel

/**
 * What the music search offers before a query: the user's recent queries and suggested ones.
 */
interface MusicSearchSuggestionModel : ActiveModel {

    interface Listener {
        fun onQueryUpdated(model: MusicSearchSuggestionModel, query: String)
        fun onUpdated(model: MusicSearchSuggestionModel)
        fun onError(model: MusicSearchSuggestionModel)
    }

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    /** The recent queries, latest first. */
    fun getRecentQueries(): List<String>

    /** The suggested queries, null until loaded. */
    fun getSuggestions(): List<String>?

    fun loadSuggestions()

    fun addRecentQuery(query: String)

    fun clearRecentQueries()

    /** A query was searched: it becomes the latest recent query. */
    fun onQuerySubmitted(query: String)

    /** A suggestion was chosen: it becomes the latest recent query. */
    fun onSuggestionSelected(title: String)
}
