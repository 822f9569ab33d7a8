/*
 * Drives PaginationHelper with an offset-based provider whose pages are cut from a range of
 * numbers, feeding rows through AdapterDataConsumer into a FaveGoodsPickerAdapter. Each load is
 * delivered through the main looper, so the test idles the looper before every check. The offsets
 * list records every request, which shows both the offset of the next page and that a reload
 * starts again at 0.
 */
package com.vk.market.common

import android.os.Looper
import com.vk.lists.PaginationHelper
import com.vk.market.picker.FaveGoodViewModel
import com.vk.market.picker.FaveGoodsPickerAdapter
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Paging of the goods lists: pages of the page size go on, a short page ends; a reload replaces the rows. */
@RunWith(RobolectricTestRunner::class)
class GoodsPagingTest {

    /** Serves [total] goods in pages by offset, as the server would. */
    private class Pages(sink: GoodsDataSink<FaveGoodViewModel>, var total: Int) : GoodsDataProviders<List<Int>, FaveGoodViewModel>(sink) {
        /**
         * Every offset that loadNext was asked for, in call order.
         */
        val offsets = ArrayList<Int>()

        override fun loadNext(offset: Int, helper: PaginationHelper): Observable<List<Int>> {
            offsets.add(offset)
            // A page holds the numbers from offset up to the page size, cut off at total. With
            // total 25 and page size 20, offset 0 gives 0..19 (20 rows) and offset 20 gives 20..24
            // (5 rows).
            return Observable.just((offset until minOf(total, offset + helper.pageSize)).toList())
        }

        override fun hasMore(response: List<Int>, offset: Int) = response.size >= offset

        /**
         * Each number becomes one view model, so the adapter's row count equals the number of
         * values served.
         */
        override fun mapResponse(response: List<Int>) = response.map { FaveGoodViewModel("$it", "Good $it", 100, "RUB", null, it, false) }
    }

    @Test
    fun fullPagesLoadOnAShortPageEndsAndAReloadReplaces() {
        val adapter = FaveGoodsPickerAdapter({})
        val pages = Pages(AdapterDataConsumer(adapter), 25)
        val helper = PaginationHelper.createWithOffset(pages).setPageSize(20).build()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        helper.reload(); idle()
        assertEquals(20, adapter.itemCount)
        assertTrue(helper.hasMore())
        helper.loadNext(); idle()
        assertEquals(listOf(0, 20), pages.offsets)
        assertEquals(25, adapter.itemCount)
        assertFalse(helper.hasMore())

        // Shrinking total to 3 makes the first page of the reload short. A count of 3 afterwards
        // shows that the old 25 rows were replaced, not added to.
        pages.total = 3
        helper.reload(); idle()
        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(0, 20, 0), pages.offsets)
    }
}
