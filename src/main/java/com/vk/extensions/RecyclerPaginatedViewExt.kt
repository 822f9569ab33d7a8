/*
 * Replaces the card decorator on a paginated list's RecyclerView with a new one from a factory.
 */
package com.vk.extensions

import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.CardItemDecorator
import com.vk.core.util.Screen
import com.vk.lists.RecyclerPaginatedView

object RecyclerPaginatedViewExt {

    /**
     * Puts the decorator that [factory] makes (for the list, and whether it shows cards: on a
     * tablet) on the list in place of the cards' decorator it had; none without a factory.
     */
    @JvmStatic
    fun setupCardDecorator(view: RecyclerPaginatedView, factory: ((RecyclerView, Boolean) -> CardItemDecorator)?): CardItemDecorator? {
        val list = view.recyclerView
        // Walks from the last index down so that a removal doesn't shift entries not yet checked;
        // card decorators at 0 and 1 are both removed.
        for (i in list.itemDecorationCount - 1 downTo 0) {
            if (list.getItemDecorationAt(i) is CardItemDecorator) list.removeItemDecorationAt(i)
        }
        // Old card decorators are removed even when factory is null, which leaves the list without
        // one.
        val decorator = factory?.invoke(list, Screen.isTablet(view.context)) ?: return null
        list.addItemDecoration(decorator)
        return decorator
    }
}
