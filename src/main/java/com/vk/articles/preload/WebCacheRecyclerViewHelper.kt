/*
 * A RecyclerView scroll listener that attaches itself to a list with bind and detaches with
 * unbind. It overrides none of the scroll callbacks.
 */
package com.vk.articles.preload

import androidx.recyclerview.widget.RecyclerView

/**
 * Made ready ahead the article pages of a list's rows as the list scrolls. The article screen and
 * its page cache are no part of this build, so a bound list gets only the listener.
 */
class WebCacheRecyclerViewHelper : RecyclerView.OnScrollListener() {

    fun bind(recyclerView: RecyclerView) {
        // Each bind adds one more registration, and each unbind removes one.
        recyclerView.addOnScrollListener(this)
    }

    fun unbind(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(this)
    }
}
