/*
 * Base of the serializable state objects of paged lists, which change only by being copied.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination

import com.vk.core.serialize.Serializer

/**
 * Immutable snapshot of a paged list: the loaded [items], whether more pages remain ([hasMore]),
 * whether the first page is loading ([loading]) and whether the list is reloading ([refreshing]).
 * Subclasses build changed copies through [copyState]; a null argument keeps the current value.
 *
 * It stands beside PageLoadingState.java (left out in compile-excludes.txt): the Kotlin states
 * override these members as properties, which a Java class can't take.
 */
abstract class PageLoadingState<T>(
    open val items: List<T>,
    open val hasMore: Boolean,
    open val loading: Boolean,
    open val refreshing: Boolean
) : Serializer.StreamParcelableAdapter() {

    /**
     * items is typed List<*>, so an implementation must treat it as a list of T itself; the
     * compiler does not check it.
     */
    abstract fun copyState(
        items: List<*>? = null,
        hasMore: Boolean? = null,
        loading: Boolean? = null,
        refreshing: Boolean? = null
    ): PageLoadingState<T>
}
