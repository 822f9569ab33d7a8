/*
 * Picker row for empty results, with an optional message and fixed id 14.
 */
package com.vk.im.ui.components.msg_send.picker.noresults

import com.vk.im.ui.components.msg_send.picker.PickerListItem

data class NoResultsItem(val text: String? = null) : PickerListItem {
    override fun getItemId(): Int = 14
}
