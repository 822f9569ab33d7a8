/*
 * Wraps an Android MenuItem as a recycler row, taking its stable id from the menu item id and its
 * equality from the MenuItem itself.
 */
package com.vk.menu.g

import android.view.MenuItem
import com.vk.common.items.RecyclerItem

class SearchMenuItem(val menuItem: MenuItem): RecyclerItem() {
    override fun getItemId() = menuItem.itemId.toLong()

    override fun getLayoutId() = 2131559204

    override fun equals(other: Any?) = this === other || other is SearchMenuItem && menuItem == other.menuItem

    override fun hashCode() = menuItem.hashCode()

    override fun toString() = "SearchMenuItem(menu=$menuItem)"

    companion object
}
