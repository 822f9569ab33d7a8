/*
 * Pager adapter for two tabs: dialogs at index 0 and messages at index 1, each with its own
 * SearchPageData. setState refreshes only the tab or tabs whose mode the state reports. The other
 * tab keeps its previous items and query. Visibility for both tabs is then recomputed: a tab shows
 * its list when it has items or its stored query is blank, and its empty view otherwise. Only the
 * messages tab gets a date decoration, added when that page is instantiated.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.isEmpty
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.components.msg_search.MsgSearchState

internal class TwoTabsMsgSearchPagerAdapter(
    pages: List<SearchPageData>,
    callback: VcCallback,
    inflater: LayoutInflater
) : MsgSearchPagerAdapter(pages, callback, inflater) {

    private lateinit var msgDecoration: MsgSearchDateDecoration

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val res = super.instantiateItem(container, position)

        val holder = getHolder(position)!!

        if (position == MESSAGES_TAB_INDEX) {
            msgDecoration = MsgSearchDateDecoration(container.context)
            holder.recyclerView.addItemDecoration(msgDecoration)
        }

        return res
    }

    override fun setState(state: MsgSearchState) {
        // With no page views yet there is nothing to update, and unlike the single-tab adapter the
        // state is not kept for later.
        if (holders.isEmpty()) return

        val msgsTabData = pages[MESSAGES_TAB_INDEX]
        val peersTabData = pages[PEERS_TAB_INDEX]

        if (state.isPeersMode()) {
            // Nothing found shows as the page's own empty view (see below), as on the messages tab.
            val peersTabItems = VcModelConverter.buildItems(state, SearchMode.PEERS, false)
            peersTabData.adapter.setItems(peersTabItems)
            peersTabData.query = state.query
        }

        if (state.isMessagesMode()) {
            val msgsTabItems = VcModelConverter.buildItems(state, SearchMode.MESSAGES)
            msgsTabData.adapter.setItems(msgsTabItems)
            msgsTabData.query = state.query

            // Requires msgDecoration to have been set by instantiating the messages page first.
            msgDecoration.buildSectionHeaders(msgsTabItems)
        }

        // The safe call skips a tab whose page has not been instantiated yet.
        if (peersTabData.hasItems() || peersTabData.query.isBlank()) {
            holders[PEERS_TAB_INDEX]?.showRecycler()
        } else {
            holders[PEERS_TAB_INDEX]?.showEmpty()
        }

        if (msgsTabData.hasItems() || msgsTabData.query.isBlank()) {
            holders[MESSAGES_TAB_INDEX]?.showRecycler()
        } else {
            holders[MESSAGES_TAB_INDEX]?.showEmpty()
        }
    }

    companion object {
        private const val PEERS_TAB_INDEX = 0
        private const val MESSAGES_TAB_INDEX = 1
    }
}
