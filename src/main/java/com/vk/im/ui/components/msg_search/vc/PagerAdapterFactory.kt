/*
 * Builds the pager adapter for the message-search screen: two tabs (dialogs and messages) for the
 * Peers layout, and a single tab for the Forward and Messages layouts. Each page list is built
 * lazily on first use and then cached. Repeated createPagerAdapter calls for the same layout
 * therefore hand out the same SearchPageData objects, with their list adapters and stored query.
 * The canLoadMore lambdas ask the callback each time they run, so they reflect its current answer
 * rather than one captured when the page was built.
 */
package com.vk.im.ui.components.msg_search.vc

import android.content.Context
import android.view.LayoutInflater
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_search.MsgSearchLayout

internal class PagerAdapterFactory(
    private val context: Context,
    private val callback: VcCallback,
    private val inflater: LayoutInflater
) {
    private val peersTabId = 32L
    private val messagesTabId = 700L

    /**
     * Lazy, so the string lookups and list adapters are only created once a layout needing this
     * list is first requested.
     */
    private val twoTabsDataLazy = lazy {
        listOf(
            SearchPageData(
                title = context.getString(R.string.vkim_search_tab_title_dialogs),
                canLoadMore = { callback.canLoadMorePeers() },
                mode = SearchMode.PEERS,
                id = peersTabId,
                adapter = MsgSearchListAdapter(callback, inflater)
            ),
            SearchPageData(
                title = context.getString(R.string.vkim_search_tab_title_messages),
                canLoadMore = { callback.canLoadMoreMessages() },
                mode = SearchMode.MESSAGES,
                id = messagesTabId,
                adapter = MsgSearchListAdapter(callback, inflater)
            )
        )
    }
    private val twoTabsData by twoTabsDataLazy

    /**
     * This list is kept apart from the two-tab list, so the Forward layout and the Peers layout
     * never share a MsgSearchListAdapter.
     */
    private val peersTabDataLazy = lazy {
        listOf(
            SearchPageData(
                title = context.getString(R.string.vkim_search_tab_title_dialogs),
                canLoadMore = { callback.canLoadMorePeers() },
                mode = SearchMode.PEERS,
                id = peersTabId,
                adapter = MsgSearchListAdapter(callback, inflater)
            )
        )
    }
    private val peersTabData by peersTabDataLazy

    private val msgsTabDataLazy = lazy {
        listOf(
            SearchPageData(
                title = context.getString(R.string.vkim_search_tab_title_messages),
                canLoadMore = { callback.canLoadMoreMessages() },
                mode = SearchMode.MESSAGES,
                id = peersTabId,
                adapter = MsgSearchListAdapter(callback, inflater)
            )
        )
    }
    private val msgsTabData by msgsTabDataLazy

    /**
     * Peers maps to both tabs, Forward to the dialogs tab alone and Messages to the messages tab
     * alone; a second call for the same layout reuses the cached pages.
     */
    fun createPagerAdapter(layout: MsgSearchLayout): MsgSearchPagerAdapter {
        return when (layout) {
            is MsgSearchLayout.Peers -> TwoTabsMsgSearchPagerAdapter(twoTabsData, callback, inflater)
            is MsgSearchLayout.Forward -> SingleTabMsgSearchPagerAdapter(peersTabData, callback, inflater)
            is MsgSearchLayout.Messages -> SingleTabMsgSearchPagerAdapter(msgsTabData, callback, inflater)
        }
    }
}
