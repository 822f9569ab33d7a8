/*
 * Picks the search screen layout, each variant tied to an engine search mode; Forward reuses peer
 * search, while Messages carries a message id and query.
 */
package com.vk.im.ui.components.msg_search

import com.vk.im.engine.models.SearchMode

sealed class MsgSearchLayout(val mode: SearchMode) {
    object Peers : MsgSearchLayout(SearchMode.PEERS)
    class Messages(val msgId: Int, val query: String) : MsgSearchLayout(SearchMode.MESSAGES)
    object Forward : MsgSearchLayout(SearchMode.PEERS)
}
