/*
 * Checks that a MergedAdapter nested inside another MergedAdapter sends each position's
 * view-holder creation to the adapter that owns that row. Rows asserts that it receives its own
 * view type and tags each view with its name. A row created by the wrong adapter therefore fails
 * that assertion or carries the wrong tag.
 */
package com.vk.lists

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MergedAdapterTest {

    /** [count] rows of view type [type]; its holders' views are tagged with [name]. */
    private class Rows(val name: String, val type: Int, val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun getItemViewType(position: Int) = type
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            assertEquals(type, viewType)
            return object : RecyclerView.ViewHolder(TextView(parent.context).apply { tag = name }) {}
        }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun nestedMergedAdaptersCreateEachRowInItsOwnAdapter() {
        // A playlist in parts: a header, then a merged block of two track lists, then a footer.
        val inner = MergedAdapter.of(Rows("part1", 0, 2), Rows("part2", 0, 1))
        // Three of the adapters use view type 0, so the view type alone cannot pick the adapter.
        // The positions are 0 header, 1–2 part1, 3 part2 and 4 footer: five rows in all.
        val merged = MergedAdapter.of(Rows("header", 7, 1), inner, Rows("footer", 0, 1))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        val names = (0 until merged.itemCount).map {
            merged.onCreateViewHolder(parent, merged.getItemViewType(it)).itemView.tag
        }
        assertEquals(listOf("header", "part1", "part1", "part2", "footer"), names)
    }
}
