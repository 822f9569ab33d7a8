/*
 * Wraps an ApiApplication as a recycler row whose stable id comes from the app id, with equality
 * and hash resting on the app alone.
 */
package com.vk.menu.g

import com.vk.common.items.RecyclerItem
import com.vk.dto.common.data.ApiApplication

class SearchMenuGameItem(val app: ApiApplication): RecyclerItem() {
    override fun getItemId() = app.id.toLong()

    override fun getLayoutId() = 2131559665

    override fun equals(other: Any?) = this === other || other is SearchMenuGameItem && app == other.app

    override fun hashCode() = app.hashCode()

    override fun toString() = "SearchMenuGameItem(app=$app)"

    companion object
}
