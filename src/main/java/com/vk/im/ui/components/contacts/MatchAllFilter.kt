/*
 * A predicate that accepts every item, so passing it to removeAll empties a list.
 */
package com.vk.im.ui.components.contacts

import com.vk.im.ui.views.adapter_delegate.ListItem

internal object MatchAllFilter : (ListItem) -> Boolean {
    override fun invoke(item: ListItem): Boolean {
        return true
    }
}
