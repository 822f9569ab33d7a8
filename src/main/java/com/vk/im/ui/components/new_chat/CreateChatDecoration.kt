/*
 * Turns a view-type-to-title map into the sparse array that SectionsItemDecoration reads, and uses
 * each item's adapter view type as its section key. All items of one view type share one title,
 * and a header is drawn only where the type changes to a titled one.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.ui.views.SectionsItemDecoration

class CreateChatDecoration(context: Context, sectionsMap: Map<Int, String>) :
    SectionsItemDecoration(context, false, true) {

    init {
        val sparseArray = SparseArray<String>(sectionsMap.size)

        for ((key, value) in sectionsMap) {
            sparseArray.put(key, value)
        }

        setSections(sparseArray)
    }

    override fun getSectionTitle(position: Int, isAfterDecoratedView: Boolean, parent: RecyclerView): CharSequence? {
        // Gives null for view types with no title, and needs an adapter attached to the list.
        return getSections()[parent.adapter!!.getItemViewType(position)]
    }

    // A section starts where the view type changes to one that has a title, except at the very top.
    override fun isSectionStart(position: Int, parent: RecyclerView): Boolean {
        // -1 marks "no previous item", so position 0 never counts as a section start.
        val prevType = if (position - 1 >= 0) {
            parent.adapter!!.getItemViewType(position - 1)
        } else {
            -1
        }
        val currentType = parent.adapter!!.getItemViewType(position)

        // Example with map {1: title} and types [0, 1, 1]: position 1 starts a section (0 ≠ 1 and
        // 1 has a title), and position 2 does not.
        return prevType != -1 && prevType != currentType && SparseArrayExtensions.containsKey(getSections(), currentType)
    }
}
