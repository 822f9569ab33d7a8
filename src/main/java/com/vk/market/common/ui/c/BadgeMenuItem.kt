/*
 * Swaps a menu item's icon for a layered drawable that puts the item's own icon, recolored with
 * the shop accent color, under a count badge. It also pins the item as an always-shown action, and
 * setCount changes only the badge layer.
 */
package com.vk.market.common.ui.c

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.MenuItem

import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.ui.themes.VKThemeHelper
import com.vtosters.lite.R

class BadgeMenuItem(context: Context, private val menuItem: MenuItem) {

    private val badgeDrawable = BadgeDrawable().mutate() as BadgeDrawable
    private val layers: LayerDrawable = context.getDrawable(2131230895)?.mutate() as LayerDrawable
    private val tintedIcon: Drawable = RecoloredDrawable(menuItem.icon?.mutate(), VKThemeHelper.resolveColor(R.attr.shop_accent))

    init {
        layers.setDrawableByLayerId(R.id.icon, tintedIcon)
        layers.setDrawableByLayerId(R.id.badge, badgeDrawable)
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Set after both layers are filled, so the item shows the icon and the badge together.
        menuItem.icon = layers
    }

    fun setCount(count: Int) {
        badgeDrawable.setCount(count)
    }
}
