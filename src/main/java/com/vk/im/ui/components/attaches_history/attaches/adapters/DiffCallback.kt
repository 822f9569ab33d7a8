/*
 * Tells DiffUtil how two ListItem lists relate: a simple or audio item is identified by its id,
 * while any two loading rows count as the same item.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapters

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.ui.components.attaches_history.attaches.l.LoadingItem
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.adapter_delegate.ListItem

class DiffCallback(private val oldList: List<ListItem>, private val newList: List<ListItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Items of different classes never match, and types other than the three listed always return
     * false, so DiffUtil treats them as removed and inserted; e.g. old [audio 5, loading] and new
     * [audio 5, audio 7] keep audio 5, drop the loading row and insert audio 7.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when (oldItem) {
            is SimpleAttachListItem -> {
                newItem is SimpleAttachListItem && oldItem.id == newItem.id
            }
            is AudioAttachListItem -> {
                newItem is AudioAttachListItem && oldItem.attachAudio.id == newItem.attachAudio.id
            }
            is LoadingItem -> newItem is LoadingItem
            else -> false
        }
    }

    /**
     * DiffUtil asks this only for pairs that passed areItemsTheSame; audio items use full
     * equality, simple ones compare only historyAttach.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when (oldItem) {
            is SimpleAttachListItem -> {
                newItem is SimpleAttachListItem && oldItem.historyAttach == newItem.historyAttach
            }
            is AudioAttachListItem -> {
                newItem is AudioAttachListItem && oldItem == newItem
            }
            is LoadingItem -> newItem is LoadingItem
            else -> false
        }
    }
}
