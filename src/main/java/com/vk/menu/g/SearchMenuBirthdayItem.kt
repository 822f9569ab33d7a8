/*
 * Wraps one birthday entry as a menu row keyed by the friend's uid; equality and hash follow the
 * entry, so an equal entry yields an equal row.
 */
package com.vk.menu.g

import com.vk.common.items.RecyclerItem
import com.vk.dto.user.BirthdayEntry
import com.vk.menu.R

/** A friend's birthday in the menu (a birthday row of MenuItemsLoader). */
class SearchMenuBirthdayItem(val entry: BirthdayEntry) : RecyclerItem() {
    override fun getItemId() = entry.profile.uid.toLong()

    override fun getLayoutId() = R.layout.vk_menu_birthday

    override fun equals(other: Any?) = this === other || other is SearchMenuBirthdayItem && entry == other.entry

    override fun hashCode() = entry.hashCode()
}
