/*
 * Gives the prefetcher nothing for a promo button: a count of zero, and null for any index asked.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vtosters.lite.ui.posts.PostDisplayItem

/** The promo button (32): its title, text and address, no picture. */
class PromoButtonPrefetchHelper : PrefetchHelper() {
    override fun getCount(item: PostDisplayItem): Int = 0

    override fun getUrl(item: PostDisplayItem, i: Int): String? = null
}
