/*
 * Finds where a freshly loaded page overlaps the list already shown.
 */
package com.vk.newsfeed

import com.vk.dto.newsfeed.entries.NewsEntry

object NewsEntryListIntersector {

    /**
     * Where a freshly loaded page meets the entries shown: the index in [fresh] of its first entry
     * that is shown already (the entries before it are new), or -1 when none of it is shown.
     */
    @JvmStatic
    fun findIntersection(fresh: List<NewsEntry>, shown: List<NewsEntry>): Int {
        // NewsEntry equality decides matches; for example, fresh A, B, C against shown C, D gives
        // 2.
        val shownSet = HashSet(shown)
        return fresh.indexOfFirst { it in shownSet }
    }
}
