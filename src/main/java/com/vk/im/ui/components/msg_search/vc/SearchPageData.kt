/*
 * Holds one search tab: its title, mode, id, list adapter and the last query applied to it.
 */
package com.vk.im.ui.components.msg_search.vc

import com.vk.im.engine.models.SearchMode

internal class SearchPageData(
    val title: String,
    val canLoadMore: () -> Boolean,
    val mode: SearchMode,
    val id: Long,
    val adapter: MsgSearchListAdapter,
    var query: String = ""
) {
    fun hasItems() = adapter.getItems().isNotEmpty()
}
