/*
 * Holds a balance for a row; unlike the other search menu items it overrides no item id, and
 * equality and hashing rest on balance alone.
 */
package com.vk.menu.g

import com.vk.common.items.RecyclerItem

class SearchMenuVkPayItem(val balance: Long): RecyclerItem() {
    override fun getLayoutId() = 2131559208

    override fun equals(other: Any?) = this === other || other is SearchMenuVkPayItem && balance == other.balance

    override fun hashCode() = balance.hashCode()

    override fun toString() = "SearchMenuVkPayItem(balance=$balance)"

    companion object
}
