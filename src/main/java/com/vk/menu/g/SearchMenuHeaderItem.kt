/*
 * Describes a header row made of a string resource title and an id, where the id also serves as
 * the stable item id.
 */
package com.vk.menu.g

import androidx.annotation.StringRes
import com.vk.common.items.RecyclerItem

class SearchMenuHeaderItem(@StringRes val title: Int, val id: Int): RecyclerItem() {
    override fun getItemId() = id.toLong()

    override fun getLayoutId() = 2131559666

    override fun equals(other: Any?) = this === other || other is SearchMenuHeaderItem && title == other.title && id == other.id

    /**
     * Mixes both fields that equals compares; for example, title 5 and id 2 give 157.
     */
    override fun hashCode() = title * 31 + id

    override fun toString() = "SearchMenuHeaderItem(title=$title, id=$id)"

    companion object
}
