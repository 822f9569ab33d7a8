/*
 * Keeps one Html5View per entry url, so entries with the same url share one page. clear destroys
 * every page and empties the pool, after which getView makes new pages.
 */
package com.vk.newsfeed.html5

import android.content.Context
import com.vk.dto.newsfeed.entries.Html5Entry

/**
 * The pages of a list's web blocks, one per block, kept while the list lives so that a block
 * scrolled away and back shows its page as it was.
 */
class Html5ViewPool {

    private val views = HashMap<String, Html5View>()
    private val prepared = HashSet<String>()

    /** The page of [entry], made on first use. */
    fun getView(context: Context, entry: Html5Entry): Html5View =
        views.getOrPut(entry.url) { Html5View(context, entry) }

    /** [entry] is about to be shown: its page is made when a block first asks for it. */
    fun prepare(entry: Html5Entry) {
        prepared += entry.url
    }

    fun clear() {
        views.values.forEach { it.destroy() }
        views.clear()
        prepared.clear()
    }
}
