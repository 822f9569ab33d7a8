/*
 * Forwards every pull-to-refresh to the wrapped lambda and keeps no state of its own.
 */
package com.vk.music.podcasts.page

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Adapts a plain callback to SwipeRefreshLayout's listener, so the page can pass its refresh
 * lambda without implementing the interface itself.
 */
internal class PodcastRefreshListener(
    private val refreshAction: () -> Unit
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        refreshAction()
    }
}
