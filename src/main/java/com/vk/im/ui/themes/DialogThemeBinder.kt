package com.vk.im.ui.themes

import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import com.vk.core.util.getAttrColor
import com.vk.extensions.toolbar.ToolbarExt

/**
 * Binds the colours of a dialog's theme to the views of its screens (the header, the composer).
 * The chat screens in the build take the app's theme as it is: the colours are the theme's.
 */
class DialogThemeBinder {

    /** The toolbar's title in the colour of [colorAttr]. */
    fun bindTitleTextColor(toolbar: Toolbar, @AttrRes colorAttr: Int) {
        toolbar.setTitleTextColor(toolbar.context.getAttrColor(colorAttr))
    }

    /** The toolbar's menu icons tinted with the colour of [tintAttr]. */
    fun bindTint(toolbar: Toolbar, @AttrRes tintAttr: Int) {
        val color = toolbar.context.getAttrColor(tintAttr)
        val menu = toolbar.menu
        for (i in 0 until menu.size()) {
            menu.getItem(i).icon?.mutate()?.setTint(color)
        }
    }

    /** The toolbar's navigation icon of [iconAttr], tinted with the colour of [tintAttr]. */
    fun bindNavigationIcon(toolbar: Toolbar, @AttrRes iconAttr: Int, @AttrRes tintAttr: Int) {
        ToolbarExt.setNavigationIcon(toolbar, iconAttr, tintAttr)
    }
}
