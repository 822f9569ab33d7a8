/*
 * Holds the paging state of a plain attachment list in a BehaviorSubject and exposes only its
 * items as a stream. Each HistoryAttach becomes a list item through a mapper that just wraps it.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import androidx.annotation.UiThread
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.l.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

@UiThread
class SimpleAttachesModel : BaseAttachesModel<SimpleAttachListItem>() {

    private val mapper = HistoryAttachMapper

    /**
     * Starts with an empty, idle state that is not loading, has no more pages and is not
     * refreshing, so a new subscriber gets a value at once.
     */
    override val subject = BehaviorSubject.createDefault<PageLoadingState<SimpleAttachListItem>>(
        SimpleAttachesState(emptyList(), false, false, false)
    )

    /**
     * The cast holds only while every value pushed into the subject is a SimpleAttachesState, as
     * the starting value is.
     */
    override val state: SimpleAttachesState
        get() = subject.value as SimpleAttachesState

    override val itemMapper: (HistoryAttach) -> SimpleAttachListItem
        get() = mapper

    /**
     * Emits the items of the current state on subscribe, then the items of each new state.
     */
    override fun observeItems(): Observable<List<SimpleAttachListItem>> {
        return subject.map(StateListMapper)
    }

    private object HistoryAttachMapper : (HistoryAttach) -> SimpleAttachListItem {
        override fun invoke(attach: HistoryAttach): SimpleAttachListItem {
            return SimpleAttachListItem(attach)
        }
    }

    private object StateListMapper : Function<PageLoadingState<SimpleAttachListItem>, List<SimpleAttachListItem>> {
        override fun apply(state: PageLoadingState<SimpleAttachListItem>): List<SimpleAttachListItem> {
            return state.items
        }
    }
}
