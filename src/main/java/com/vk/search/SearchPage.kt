/*
 * Any screen that accepts a query, possibly null, through one setter.
 */
package com.vk.search

/** A screen that can be handed a search query. */
interface SearchPage {
    fun setQuery(query: String?)
}
