/*
 * Pager adapter with exactly one page, showing either the dialogs or the messages search list.
 * setState caches the latest state and its built items. A page created later is filled from that
 * cache in instantiateItem, and an existing page is updated at once. updateHolder pushes the items
 * into the page's adapter and records the query. It then shows the list unless a non-blank query
 * found nothing.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.components.msg_search.MsgSearchState

internal class SingleTabMsgSearchPagerAdapter(
    pages: List<SearchPageData>,
    callback: VcCallback,
    inflater: LayoutInflater
) : MsgSearchPagerAdapter(pages, callback, inflater) {
    private var state = MsgSearchState()
    private var items = emptyList<MsgSearchListItem>()

    private lateinit var msgsDecoration: MsgSearchDateDecoration

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val res = super.instantiateItem(container, position)

        // getCount returns 1, so the only holder is at index 0.
        val holder = getHolder(0)!!

        if (getPage(0).mode == SearchMode.MESSAGES) {
            msgsDecoration = MsgSearchDateDecoration(container.context)
            holder.recyclerView.addItemDecoration(msgsDecoration)
        }

        updateHolder(holder, state, items)

        return res
    }

    override fun setState(state: MsgSearchState) {
        this.state = state
        this.items = VcModelConverter.buildItems(state, state.mode, false, checkDialogActions = true)

        getHolder(0)?.let { holder -> updateHolder(holder, state, items) }
    }

    private fun updateHolder(holder: SearchViewHolder?, state: MsgSearchState, items: List<MsgSearchListItem>) {
        if (holder == null) return

        val pageData = pages.first()

        // Section headers are rebuilt from the same items that go to the adapter, and before they
        // do.
        if (state.mode == SearchMode.MESSAGES) {
            msgsDecoration.buildSectionHeaders(items)
        }

        pageData.adapter.setItems(items)
        pageData.query = state.query

        // A query "abc" with no results shows the empty view; a blank query with no items shows
        // the empty list instead.
        if (pageData.hasItems() || pageData.query.isBlank()) {
            holder.showRecycler()
        } else {
            holder.showEmpty()
        }
    }

    override fun getCount(): Int = 1
}
