/*
 * Adapter delegate that claims SelectionPreviewItem entries and builds their holders. It passes on
 * a shared recycled view pool and a fixed view type, so every nested horizontal list built from it
 * can reuse the same profile row holders.
 */
package com.vk.im.ui.components.contacts.vc.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class SelectionPreviewItemViewTypeDelegate constructor(
        private val inflater: LayoutInflater,
        private val pool: RecyclerView.RecycledViewPool,
        private val viewType: Int,
        private val callback: SelectionPreviewCallback
) : ViewTypeDelegate<SelectionPreviewItem>() {

    override fun createViewHolder(group: ViewGroup): SelectionPreviewVh {
        val v = inflater.inflate(R.layout.vkim_contacts_selection_preview_vh, group, false)
        return SelectionPreviewVh(v, inflater, pool, viewType, callback)
    }

    override fun isForItem(item: ListItem): Boolean {
        return item is SelectionPreviewItem
    }
}
