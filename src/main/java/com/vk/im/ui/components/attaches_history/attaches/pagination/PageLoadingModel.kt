/*
 * Contract between a paged list's loader and its model: the loader pushes pages and flags in, and
 * the view reads state and the three streams.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination

import com.vk.im.ui.views.adapter_delegate.ListItem
import io.reactivex.Observable

/**
 * Source of one paged list of [T] shown as items [R]; observeItems emits whole lists, not deltas.
 *
 * It stands beside PageLoadingModel.java (left out in compile-excludes.txt): the Kotlin models
 * give [state] as a property, which a Java interface can't take.
 */
interface PageLoadingModel<T, R : ListItem> {
    /**
     * A snapshot read at call time, used for checks such as hasMore before asking for another
     * page.
     */
    val state: PageLoadingState<R>

    fun observeItems(): Observable<List<R>>

    fun observeLoading(): Observable<Boolean>

    fun observeRefreshing(): Observable<Boolean>

    /** The first page (or a reload): the list becomes [items]. */
    fun replaceItems(items: List<T>)

    /** The next page: [items] join the end of the list. */
    fun appendItems(items: List<T>)

    fun setLoading(loading: Boolean)

    fun setHasMore(hasMore: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun hasItems(): Boolean
}
