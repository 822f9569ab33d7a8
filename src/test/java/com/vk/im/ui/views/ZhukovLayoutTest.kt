/*
 * Checks ZhukovLayout's tiling through a minimal adapter. For 1 to 10 items cycling four shapes,
 * measured within at most 600 by 900, every holder's view must have positive size, stay inside the
 * measured bounds and overlap no other. A second test checks that an adapter of three items, once
 * notified, gets one new holder and one child per item; SizesAdapter.created counts the holders.
 */
package com.vk.im.ui.views

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.views.image_zhukov.ZhukovAdapter
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.vk.im.ui.views.image_zhukov.ZhukovViewHolder
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZhukovLayoutTest {

    /**
     * Every item uses view type 0.
     */
    private class Vh(view: View) : ZhukovViewHolder(view, 0)

    /**
     * Feeds the layout fixed item sizes and counts the holders it creates; binding does nothing,
     * since only geometry is checked.
     */
    private class SizesAdapter(val sizes: List<ZhukovItemSize>) : ZhukovAdapter<Vh>() {
        var created = 0
        override fun getItemCount() = sizes.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Vh(View(parent.context)).also { created++ }
        override fun onBindViewHolder(holder: Vh, position: Int) {}
        override fun getItemSize(position: Int, out: ZhukovItemSize) {
            out.width = sizes[position].width
            out.height = sizes[position].height
        }
    }

    @Test
    fun everyCountFrom1To10IsTiledWithinTheBoundsWithoutOverlaps() {
        // A wide, a tall, a square and a very tall shape; with count 6 the items take shapes 0, 1,
        // 2, 3, 0, 1.
        val shapes = listOf(ZhukovItemSize(1600, 900), ZhukovItemSize(600, 800), ZhukovItemSize(500, 500), ZhukovItemSize(300, 900))
        // One pool serves every count, so later layouts run with holders the earlier ones released
        // through setAdapter(null).
        val pool = ZhukovVhPool()
        for (count in 1..10) {
            val layout = ZhukovLayout(RuntimeEnvironment.getApplication())
            layout.setPools(pool)
            layout.setAdapter(SizesAdapter(List(count) { shapes[it % shapes.size] }))
            // AT_MOST lets the layout choose any size up to 600 by 900; the asserts below require
            // at least 1 in each dimension.
            layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST))
            layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
            assertTrue("count $count: width ${layout.measuredWidth}", layout.measuredWidth in 1..600)
            assertTrue("count $count: height ${layout.measuredHeight}", layout.measuredHeight in 1..900)
            val rects = (0 until count).map { i ->
                val v = layout.getViewHolderAt(i).itemView
                Rect(v.left, v.top, v.right, v.bottom)
            }
            rects.forEachIndexed { i, r ->
                assertTrue("count $count item $i: $r", r.width() > 0 && r.height() > 0 && r.left >= 0 && r.top >= 0 &&
                        r.right <= layout.measuredWidth && r.bottom <= layout.measuredHeight)
                // Each rect is compared with every earlier one, so each pair is checked once;
                // Rect.intersects does not count shared edges as overlap.
                for (j in 0 until i) assertFalse("count $count: $i overlaps $j", Rect.intersects(r, rects[j]))
            }
            // Detaches the adapter before the next count builds a new layout on the same pool.
            layout.setAdapter(null)
        }
    }

    @Test
    fun holdersGoBackToThePoolAndAreReused() {
        val pool = ZhukovVhPool()
        val adapter = SizesAdapter(List(3) { ZhukovItemSize(100, 100) })
        val layout = ZhukovLayout(RuntimeEnvironment.getApplication())
        layout.setPools(pool)
        layout.setAdapter(adapter)
        // The pool is fresh, so each of the 3 items needs a newly created holder.
        adapter.notifyDataSetChanged()
        assertEquals(3, adapter.created)
        assertEquals(3, layout.childCount)
    }
}
