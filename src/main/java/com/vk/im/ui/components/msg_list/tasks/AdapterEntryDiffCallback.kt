/*
 * Tells DiffUtil how two snapshots of adapter entries relate, so the message list can apply
 * item-level inserts, moves and changes instead of rebinding everything. The sizes come straight
 * from the two lists, and identity and content are checked for each pair of positions.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

class AdapterEntryDiffCallback(
    private val oldList: AdapterEntryList,
    private val newList: AdapterEntryList
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Two entries count as the same item only when the message id, the view type and the local id
     * of the value attachment all match. Two null attachments also match, so entries without an
     * attachment are matched by id and type alone.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldEntry = oldList[oldItemPosition]
        val newEntry = newList[newItemPosition]
        return oldEntry.msgId == newEntry.msgId
                && oldEntry.viewType == newEntry.viewType
                && oldEntry.valueAttach?.localId == newEntry.valueAttach?.localId
    }

    /**
     * Uses the entry's own equals, so any field it compares makes a matched item rebind.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldEntry = oldList[oldItemPosition]
        val newEntry = newList[newItemPosition]
        return oldEntry == newEntry
    }
}
