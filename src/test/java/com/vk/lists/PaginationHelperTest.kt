/*
 * Drives PaginationHelper with offset paging over a RecyclerPaginatedView. Loader serves slices of
 * 0 until total and records each requested offset. It can fail its first requests or hold one
 * answer forever, and it pushes the answers it gets into the Adapter. The tests check three
 * things: pages follow the offset up to the last one, a failed first page shows DefaultErrorView
 * whose retry reloads, and a page left pending across unbind is requested again after binding.
 */
package com.vk.lists

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import io.reactivex.Observable
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaginationHelperTest {

    private class Adapter : SimpleAdapter<Int, RecyclerView.ViewHolder>(), PaginationHelper.PaginationListener {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        /**
         * Emptiness comes from the item count and is given to the helper as its data info.
         */
        override fun isEmpty() = size() == 0
    }

    /** Serves [total] numbers in pages; fails the first [failures] requests. */
    private class Loader(val adapter: Adapter, val total: Int, var failures: Int = 0) : PaginationHelper.PageLoader<List<Int>> {
        /**
         * Every requested offset in call order, including reloads, which ask for 0.
         */
        val offsets = ArrayList<Int>()
        /** The next request's answer, once: set to one that has not come yet. */
        var held: Observable<List<Int>>? = null

        override fun loadNext(offset: Int, helper: PaginationHelper): Observable<List<Int>> {
            offsets += offset
            // Returns the held answer once and clears it, so the next call loads normally.
            held?.let { held = null; return it }
            // This is a post-decrement: with failures = 1, the first call fails and leaves 0, and
            // the second call passes.
            if (failures-- > 0) return Observable.error(RuntimeException("offline"))
            // A page runs from offset to offset plus the page size, cut at total. With page size
            // 10 and total 25, offset 20 yields 20..24.
            return Observable.just((offset until minOf(offset + helper.getPageSize(), total)).toList())
        }

        override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = loadNext(0, helper)

        override fun onNewData(observable: Observable<List<Int>>, isReload: Boolean, helper: PaginationHelper) {
            observable.subscribe({
                // hasMore stays true only while the helper's offset plus this page's size is below
                // total. Errors are swallowed here.
                helper.setHasMore(helper.getOffset() + it.size < total)
                if (isReload) adapter.setItems(it) else adapter.appendAll(it)
            }, {})
        }
    }

    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh view.
     */
    private val view = RecyclerPaginatedView(RuntimeEnvironment.getApplication())

    @Test
    fun pagesFollowTheOffsetUntilTheLastOne() {
        val adapter = Adapter()
        val loader = Loader(adapter, total = 25)
        view.setAdapter(adapter)
        val helper = PaginationHelper.createWithOffset(loader).setPageSize(10).setDataInfoProvider(adapter).buildAndBindDelegate(view)

        repeat(3) {
            helper.loadNext()
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf(0, 10, 20), loader.offsets)
        assertEquals((0 until 25).toList(), adapter.items)
        assertEquals(View.VISIBLE, view.getRecyclerView().parent.let { (it as View).visibility })
    }

    @Test
    fun aFailedFirstPageShowsTheErrorAndRetryReloads() {
        val adapter = Adapter()
        val loader = Loader(adapter, total = 3, failures = 1)
        view.setAdapter(adapter)
        PaginationHelper.createWithOffset(loader).setPageSize(10).setDataInfoProvider(adapter).buildAndBindDelegate(view)
        shadowOf(Looper.getMainLooper()).idle()
        val errorView = (0 until view.childCount).map { view.getChildAt(it) }.first { it is DefaultErrorView }
        assertEquals(View.VISIBLE, errorView.visibility)

        // The retry button reloads from offset 0, and that call no longer fails.
        errorView.findViewById<View>(R.id.error_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(0, 1, 2), adapter.items)
        assertEquals(View.GONE, errorView.visibility)
    }

    /** A page still on its way when the list is unbound: bound again (no reload on bind), the list asks for its next page. */
    @Test
    fun aListBoundAgainWhileAPageLoadedAsksForTheNextPage() {
        val adapter = Adapter()
        val loader = Loader(adapter, total = 25)
        view.setAdapter(adapter)
        val helper = PaginationHelper.createWithOffset(loader).setPageSize(10).setReloadOnBind(false).setDataInfoProvider(adapter).buildAndBindDelegate(view)
        helper.loadNext()
        shadowOf(Looper.getMainLooper()).idle()
        // The page for offset 10 never arrives, so the helper is still waiting on it when it is
        // unbound.
        loader.held = Observable.never()
        helper.loadNext()
        helper.unbind()

        helper.bind(view)
        helper.loadNext()
        shadowOf(Looper.getMainLooper()).idle()

        // After binding again, the helper asks for offset 10 a second time because that page never
        // came, so the items stop at 19.
        assertEquals(listOf(0, 10, 10), loader.offsets)
        assertEquals((0 until 20).toList(), adapter.items)
    }
}
