/*
 * Checks the updates SimpleAttachesModel publishes through observeItemsWithDiff. Each emission's
 * diff is replayed into a callback that records every call as a string, and the final list is
 * compared step by step.
 */
package com.vk.im.ui.components.attaches_history

import androidx.recyclerview.widget.ListUpdateCallback
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** The attachment history's list tells its adapter what each page, refresh and end of paging changed, row by row. */
class AttachesListDiffTest {

    /**
     * Pairs a message's vkId with an image whose date is set.
     */
    private fun photo(msgVkId: Int, date: Long) = HistoryAttach(msgVkId, AttachImage().apply { this.date = date })

    @Test
    fun aPageIsInsertedBeforeTheLoadingRowAndARefreshedAttachChangesItsRow() {
        val model = SimpleAttachesModel()
        val told = mutableListOf<String>()
        val sub = model.observeItemsWithDiff().subscribe {
            it.diff.dispatchUpdatesTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) { told += "insert $position $count" }
                override fun onRemoved(position: Int, count: Int) { told += "remove $position $count" }
                override fun onMoved(fromPosition: Int, toPosition: Int) { told += "move $fromPosition" }
                override fun onChanged(position: Int, count: Int, payload: Any?) { told += "change $position $count" }
            })
        }
        model.setHasMore(true)
        model.appendItems(listOf(photo(10, 1), photo(11, 1)))
        model.replaceItems(listOf(photo(10, 1), photo(11, 2)))
        model.setHasMore(false)
        sub.dispose()
        // Trace: setHasMore(true) inserts the loading row at 0. The page of two goes in at 0,
        // before that row. Photo 11 keeps its message id but its date goes from 1 to 2, which
        // shows as a change at row 1. setHasMore(false) removes the loading row, now at index 2.
        assertEquals(listOf("insert 0 1", "insert 0 2", "change 1 1", "remove 2 1"), told)
    }
}
