/*
 * Describes a row holding a VkAppsList plus a separate id; only the id gives the stable item id,
 * while equality needs both.
 */
package com.vk.menu.g

import com.vk.common.items.RecyclerItem
import com.vk.dto.common.data.VkAppsList

class SearchMenuServicesItem(val list: VkAppsList, val id: Int): RecyclerItem() {
    override fun getItemId() = id.toLong()

    override fun getLayoutId() = 2131559201

    override fun equals(other: Any?) = this === other || other is SearchMenuServicesItem && list == other.list && id == other.id

    /**
     * For example, a list hash of 10 and an id of 3 give 313.
     */
    override fun hashCode() = list.hashCode() * 31 + id

    override fun toString() = "SearchMenuServicesItem(list=$list, id=$id)"

    companion object
}
