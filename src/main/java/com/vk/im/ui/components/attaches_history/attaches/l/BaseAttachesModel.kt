package com.vk.im.ui.components.attaches_history.attaches.l

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.adapters.DiffCallback
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.views.adapter_delegate.ListItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Base model for attachment list screens.
 */
abstract class BaseAttachesModel<R : ListItem> : PageLoadingModel<HistoryAttach, R> {

    protected abstract val itemMapper: (HistoryAttach) -> R

    protected abstract val subject: BehaviorSubject<PageLoadingState<R>>

    /**
     * Replaces items list with the given one.
     */
    override fun replaceItems(items: List<HistoryAttach>) {
        val mapper = itemMapper
        // Each setter pushes a copy of the current state, so only the named field changes and
        // subscribers see a new state object.
        subject.onNext(state.copyState(items = items.map(mapper)))
    }

    /**
     * Updates items list by adding new elements at the end of list.
     */
    override fun appendItems(items: List<HistoryAttach>) {
        // A fresh list is built so the previous state's items stay untouched for diffing.
        val newModelsList = ArrayList<R>()
        newModelsList.addAll(state.items)
        val mapper = itemMapper
        val mapped = items.map(mapper)

        newModelsList.addAll(mapped)
        val newState = state.copyState(items = newModelsList)
        subject.onNext(newState)
    }

    /**
     * Sets whether a page is being loaded.
     */
    override fun setLoading(loading: Boolean) {
        subject.onNext(state.copyState(loading = loading))
    }

    /**
     * Sets whether more items can be loaded.
     */
    override fun setHasMore(hasMore: Boolean) {
        subject.onNext(state.copyState(hasMore = hasMore))
    }

    /**
     * Sets whether list is refreshing.
     */
    override fun setRefreshing(refreshing: Boolean) {
        subject.onNext(state.copyState(refreshing = refreshing))
    }

    /**
     * Returns whether there are items in list.
     */
    override fun hasItems(): Boolean = state.items.isNotEmpty()

    /**
     * Adds a loading item to the end of the list while more items can be loaded,
     * and pairs each list with its diff against the previous one.
     */
    fun observeItemsWithDiff(): Observable<ListWithDiff> = observeItems()
            .map {
                // The loading row is added only to the emitted list, never to the state, so
                // hasItems and appends ignore it.
                if (state.hasMore) {
                    val loadingItems = ArrayList<ListItem>(it)
                    loadingItems.add(LoadingItem())
                    loadingItems
                } else {
                    it
                }
            }
            .buffer(2, 1)
            .map {
                // Destructuring needs two elements; a one-element buffer at completion throws
                // here.
                val (previous, next) = it
                // The diff runs on whatever thread emits, so large lists cost time there.
                val diffResult = DiffUtil.calculateDiff(DiffCallback(previous, next))
                ListWithDiff(next, diffResult)
            }

    override fun observeLoading(): Observable<Boolean> {
        return subject.map { it.loading }
    }

    override fun observeRefreshing(): Observable<Boolean> {
        return subject.map { it.refreshing }
    }
}
