/*
 * A null-object helper: it reports zero pictures and a null URL for any row and index.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vtosters.lite.ui.posts.PostDisplayItem

/** The rows with no pictures to load ahead. */
class DummyPrefetchHelper : PrefetchHelper() {
    override fun getCount(item: PostDisplayItem): Int = 0

    override fun getUrl(item: PostDisplayItem, i: Int): String? = null
}
