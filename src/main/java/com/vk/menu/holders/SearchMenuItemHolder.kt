/*
 * Binds a SearchMenuItem to a menu row: view id, title, icon, an optional counter, an accent color
 * for the games entry and a badge when MenuCache marks the item enabled. Clicks pass the bound
 * menu item id to the constructor callback.
 */
package com.vk.menu.holders

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.common.holders.BaseItemHolder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.extensions.hide
import com.vk.extensions.setTextColorAttr
import com.vk.extensions.show
import com.vk.menu.MenuCache
import com.vk.menu.MenuUtils
import com.vk.menu.g.SearchMenuItem
import com.vk.medianative.R

class SearchMenuItemHolder(view: View, private val onMenuItemClick: (Int) -> Unit): BaseItemHolder<SearchMenuItem>(view) {
    init {
        itemView.setOnClickListener {
            // The listener reads item at click time, so the id it passes is the one from the
            // latest bind.
            onMenuItemClick(item.menuItem.itemId)
        }
    }

    /**
     * Loaded on the first bind that needs the badge, then reused for every later bind of this
     * holder.
     */
    private val newBadge by lazy { VKThemeHelper.getDrawable(2131232260) }

    override fun onBind(item: SearchMenuItem) {
        val menuItem = item.menuItem
        // Set before applyTitle, which checks the view id rather than the menu item id.
        itemView.id = menuItem.itemId

        // Shown again on every bind, because a recycled view may still be hidden after applyTitle
        // hid it for an earlier row.
        itemView.show()
        applyTitle(itemView, menuItem)
        val title = findView(R.id.title) as TextView
        title.text = menuItem.title
        (findView(2131363310) as ImageView).setImageDrawable(menuItem.icon)
        val indicator = findView(R.id.indicator) as TextView
        val ind = MenuUtils.getCounter(menuItem.itemId)
        // A counter of 0 hides the indicator, and any other value is shown as text through
        // StringUtils.formatNumber.
        if (ind == 0) {
            indicator.hide()
        } else {
            indicator.show()
            indicator.text = StringUtils.formatNumber(ind.toLong())
        }

        if (menuItem.itemId == R.id.menu_games) {
            title.setTextColorAttr(R.attr.accent)
        } else {
            title.setTextColorAttr(R.attr.text_primary)
        }

        findView(R.id.payIndicator).hide()


        if (MenuCache.isMenuItemEnabled(menuItem.itemId)) {
            title.compoundDrawablePadding = Screen.dp(8)
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, newBadge, null)
        } else {
            title.compoundDrawablePadding = Screen.dp(0)
            // Clears a badge that an earlier bind of this recycled view may have set.
            title.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun applyTitle(view: View, item: MenuItem) {
        if (view.id == R.id.menu_vkapp) {
            val vkAppState = MenuUtils.vkAppState
            // State 1 hides the row; state 2 picks one title string, and any other state picks the
            // other.
            if (vkAppState.get() == 1) {
                view.hide()
            } else {
                item.title = context.getString(if (vkAppState.get() == 2) 2131889705 else 2131889731)
            }
        }
    }
}
