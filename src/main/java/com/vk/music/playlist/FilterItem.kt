/*
 * PlaylistsFiltersSpinnerAdapter shows title as each row's text and uses filter as the item id.
 */
package com.vk.music.playlist

/**
 * One spinner entry: a filter code and its label. Equality uses both fields.
 */
data class FilterItem(
    val filter: Int,
    val title: String?
) {

    override fun toString(): String = "FilterItem(filter=$filter, title=$title)"
}
