/*
 * Adds a step to a page stream that removes repeated entries from each response in place.
 */
package com.vk.newsfeed.loading

import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.Observable

/**
 * Readies each page for the list: an entry that comes twice in one page (a cached page with a fresh
 * one, a repost of a post shown) is kept once, where it first comes.
 */
internal fun Observable<NewsfeedGet.Response>.processEntries(): Observable<NewsfeedGet.Response> = map { response ->
    val seen = HashSet<String>()
    // Entries without a key are always kept; for example, keys a, b, a, null leave a, b, null.
    response.retainAll { entry -> entry.getItemKey()?.let { seen.add(it) } ?: true }
    response
}
