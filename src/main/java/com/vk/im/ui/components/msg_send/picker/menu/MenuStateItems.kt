/*
 * A picker list's title row. title is looked up from resources on every read, and the row's item
 * id is always 15.
 */
package com.vk.im.ui.components.msg_send.picker.menu

import androidx.annotation.StringRes
import com.vk.core.util.AppContextHolder
import com.vk.im.ui.components.msg_send.picker.PickerListItem

/** The title row of a picker's list (its words by [titleRes]) and whether it offers a search button. */
data class MenuStateItems(@StringRes val titleRes: Int, val hasSearch: Boolean) : PickerListItem {

    val title: String get() = AppContextHolder.context.getString(titleRes)

    override fun getItemId(): Int = 15
}
