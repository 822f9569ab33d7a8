/*
 * Keeps the paging state of a video attachment list in a BehaviorSubject, like the plain model,
 * and adds two edits called from outside: marking a video as added and removing a deleted video.
 * Each edit takes the current state and builds a new item list. It then pushes a copied state
 * through the subject, so observeItems subscribers receive the new list.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.video

import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.l.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesState
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class VideoAttachesModel : BaseAttachesModel<SimpleAttachListItem>() {

    private val mapper = VideoHistoryAttachMapper

    override val subject = BehaviorSubject.createDefault<PageLoadingState<SimpleAttachListItem>>(
        SimpleAttachesState(emptyList(), false, false, false)
    )

    override val state: SimpleAttachesState
        get() = subject.value as SimpleAttachesState

    override val itemMapper: (HistoryAttach) -> SimpleAttachListItem
        get() = mapper

    override fun observeItems(): Observable<List<SimpleAttachListItem>> {
        return subject.map(VideoStateListMapper)
    }

    /**
     * Matches by video id. Items whose attach is not a video, or is a video with another id, stay
     * as they are, so the list keeps its size and order.
     */
    fun setVideoAdded(attach: AttachVideo) {
        updateState(state) {
            val newList = ArrayList<SimpleAttachListItem>(it.items.size)
            it.items.forEach { item ->
                val processedItem = if (item.historyAttach.attach is AttachVideo) {
                    val video = item.historyAttach.attach
                    if (video.id == attach.id) {
                        val list = item.historyAttach
                        (list.attach as AttachVideo).videoFile.canAdd = false
                        item.copyWithAttach(list.copy(attach = video))
                    } else {
                        item
                    }
                } else {
                    item
                }
                newList.add(processedItem)
            }
            it.copy(items = newList)
        }
    }

    /**
     * Removes every item whose attach equals the given video by equals, not by id, and copy keeps
     * the state's other fields.
     */
    fun setVideoDeleted(attach: AttachVideo) {
        updateState(state) {
            val newList = ArrayList<SimpleAttachListItem>()
            it.items.forEach { item ->
                if (item.historyAttach.attach != attach) {
                    newList.add(item)
                }
            }
            it.copy(items = newList)
        }
    }

    /**
     * Passes the state snapshot that the caller took to changer and publishes the result; if
     * changer throws, nothing is pushed.
     */
    private fun updateState(state: SimpleAttachesState, changer: (SimpleAttachesState) -> SimpleAttachesState) {
        subject.onNext(changer.invoke(state))
    }

    private object VideoHistoryAttachMapper : (HistoryAttach) -> SimpleAttachListItem {
        override fun invoke(attach: HistoryAttach): SimpleAttachListItem {
            return SimpleAttachListItem(attach)
        }
    }

    private object VideoStateListMapper : Function<PageLoadingState<SimpleAttachListItem>, List<SimpleAttachListItem>> {
        override fun apply(state: PageLoadingState<SimpleAttachListItem>): List<SimpleAttachListItem> {
            return state.items
        }
    }
}
