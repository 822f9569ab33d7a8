/*
 * Computes section headers for the contacts list and the offsets that make room for them. setItems
 * stores the items and sort order, then rebuilds a position-to-title map that
 * SectionsItemDecoration draws. Category headers mark the first contact of each type. Under
 * BY_NAME sort, letter headers also start wherever the first character of names changes. In a
 * multi-column GridLayoutManager, every item in a row that holds a header is pushed down by the
 * header height, and wide contact items get a right inset.
 */
package com.vk.im.ui.components.contacts.vc

import android.content.Context
import android.graphics.Rect
import android.util.SparseArray
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.emptySparseArray
import com.vk.core.extensions.putValue
import com.vk.im.ui.R
import com.vk.im.ui.components.contacts.SortOrder
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.views.SectionsItemDecoration
import com.vk.im.ui.views.adapter_delegate.ListItem

/**
 * Store headers for alphabetic section list items.
 * Should be added to recycler view as item decorator.
 */
class ContactsItemDecoration(context: Context) :
        SectionsItemDecoration(context, true, true) {

    /**
     * Snapshot from the last setItems call; positions in the header map and in getItemOffsets
     * index into it.
     */
    private var items: List<ListItem> = emptyList()

    private var sortOrder: SortOrder = SortOrder.BY_ONLINE

    private fun getLocalizedString(@StringRes strRes: Int): String = context.getString(strRes)


    /**
     * Walks back from position while items stay in its span group. For example, with three
     * columns, position 5 in a row starting at 3 checks 5, 4 and 3, and returns true if any of
     * them has a header. Without a GridLayoutManager it returns false.
     */
    private fun hasHeaderInSpanGroup(position: Int, recyclerView: RecyclerView): Boolean {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager
        layoutManager?.run {
            val spanSizeLookup = layoutManager.spanSizeLookup
            val spanCount = layoutManager.spanCount
            val groupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount)
            // Check previous items until we know that if they have a header or if they are in a
            // different span group.
            var i = position
            while (i >= 0 && spanSizeLookup.getSpanGroupIndex(i, spanCount) == groupIndex) {
                if (hasSectionHeader(i, recyclerView)) {
                    return true
                }
                i--
            }
        }
        return false
    }

    private fun buildSectionHeaders(): SparseArray<CharSequence> {
        if (items.isEmpty()) {
            return emptySparseArray()
        }
        // Rebuild section headers for contacts
        val result = SparseArray<CharSequence>()
        // First index of each contact type, or -1 when absent; types 1, 0, 2, 3 and 4 are labelled
        // important, all, birthday, contacts and new below.
        val important = items.indexOfFirst { it is ContactItem && it.getType() == 1 }
        val all = items.indexOfFirst { it is ContactItem && it.getType() == 0 }
        val birthday = items.indexOfFirst { it is ContactItem && it.getType() == 2 }
        val contacts = items.indexOfFirst { it is ContactItem && it.getType() == 3 }
        val newPositionInList = items.indexOfFirst { it is ContactItem && it.getType() == 4 }

        // Birthday, new and important headers are added whenever their type exists, regardless of
        // sort order.
        if (birthday >= 0) {
            result.putValue(birthday, getLocalizedString(R.string.vkim_contacts_birthday))
        }

        if (newPositionInList >=0) {
            result.putValue(newPositionInList, getLocalizedString(R.string.vkim_contacts_new))
        }

        if (important >= 0) {
            result.putValue(important, getLocalizedString(R.string.vkim_contacts_important))
        }

        // Non-name sorts use category headers only, and all/contacts get a header only when their
        // first item is not at position 0.
        if (sortOrder != SortOrder.BY_NAME) {
            if (all > 0) {
                result.putValue(all, getLocalizedString(R.string.vkim_contacts_all))
            }

            if (contacts > 0) {
                result.putValue(contacts, getLocalizedString(R.string.vkim_contacts_contacts))
            }
            return result
        }


        // Name sort: the first type 0 contact gets its first letter. Each later contact of type 0
        // or 3 then gets a header when its first character differs from the previous item's, so
        // "Anna" followed by "Boris" puts "B" at Boris's index.
        if (all >= 0) {
            val firstContact = items[all] as? ContactItem
            firstContact?.run {
                result.putValue(all, getName().subSequence(0, 1))
            }

            // Just add headers from name letters
            for (i in all until items.size - 1) {
                val item = items[i] as? ContactItem
                val nextItem = items[i + 1] as? ContactItem
                if (item != null && nextItem != null) {
                    if ((nextItem.getType() == 3 ||
                                    nextItem.getType() == 0) &&
                            item.getName().subSequence(0, 1) !=
                            nextItem.getName().subSequence(0, 1)) {
                        result.putValue(i + 1, nextItem.getName().subSequence(0, 1))
                    }
                }
            }

        }
        return result
    }

    fun setItems(items: List<ListItem>, sortOrder: SortOrder) {
        this.items = items
        this.sortOrder = sortOrder
        // Headers are rebuilt right away; before the first call the item list is empty and no
        // sections are set.
        setSections(buildSectionHeaders())
    }

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        val layoutManager = parent.layoutManager as? GridLayoutManager
        val currentSpanSizeLookup = layoutManager?.spanSizeLookup
        val spanCount = layoutManager?.spanCount

        val spanSize = currentSpanSizeLookup?.getSpanSize(position)

        // Layouts that are not grids, or grids with one column, fall back to the base offsets.
        if (spanSize == null || spanCount == null || spanCount <= 1) {
            super.getItemOffsets(outRect, position, parent)
            return
        }

        // Add header space to every item of a span group that has a header
        if (hasHeaderInSpanGroup(position, parent)) {
            outRect.top = getDecorationHeight()
        }
        if (spanSize > 1 && items[position] is ContactItem) {
            // A contact spanning several columns gets a right inset equal to its extra columns;
            // for example, width 1080, 3 columns and span 2 give 360.
            outRect.right = (parent.width / spanCount) * (spanSize - 1)
        }
    }
}
