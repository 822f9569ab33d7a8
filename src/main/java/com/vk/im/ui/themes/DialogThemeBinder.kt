/*
 * Keeps every view and toolbar bound through it, together with the theme attribute it was bound
 * to, so that setTheme can recolour them all at once. Each bind call records the pair and paints
 * at once with getColor, and setTheme repeats the same painting for every record under the new
 * theme. getColor asks the dialog theme first and falls back to the app theme's colour. No binding
 * is ever removed, so the binder holds its views for as long as it lives.
 */
package com.vk.im.ui.themes

import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.dialogs.DialogThemeName

/**
 * Binds the colours of a dialog's theme to the views of its screens (the header, the composer):
 * a view bound to a theme attribute takes the colour that the dialog's theme gives it, the app
 * theme's while the dialog has no theme of its own, and follows the theme as it changes.
 */
class DialogThemeBinder {

    private var theme: DialogTheme = DialogTheme.DEFAULT
    /**
     * A list, not a map: binding the same view twice keeps both pairs, and setTheme applies them
     * in order, so the later attribute wins.
     */
    private val textViews = ArrayList<Pair<TextView, Int>>()
    /**
     * Keyed by toolbar, as are the two maps below: binding a toolbar again replaces its attribute.
     */
    private val titles = HashMap<Toolbar, Int>()
    private val menuTints = HashMap<Toolbar, Int>()
    private val navigationTints = HashMap<Toolbar, Int>()

    fun bindTextColor(view: TextView, @AttrRes attr: Int) {
        textViews += view to attr
        view.setTextColor(getColor(attr))
    }

    /** The toolbar's title in the colour of [colorAttr]. */
    fun bindTitleTextColor(toolbar: Toolbar, @AttrRes colorAttr: Int) {
        titles[toolbar] = colorAttr
        toolbar.setTitleTextColor(getColor(colorAttr))
    }

    /** The toolbar's menu icons tinted with the colour of [tintAttr]. */
    fun bindTint(toolbar: Toolbar, @AttrRes tintAttr: Int) {
        menuTints[toolbar] = tintAttr
        val color = getColor(tintAttr)
        val menu = toolbar.menu
        for (i in 0 until menu.size()) {
            // mutate gives the icon its own state, so the tint does not reach other users of the
            // same drawable; items added to the menu after this call stay untinted until setTheme
            // runs.
            menu.getItem(i).icon?.mutate()?.setTint(color)
        }
    }

    /** The toolbar's navigation icon of [iconAttr], tinted with the colour of [tintAttr]. */
    fun bindNavigationIcon(toolbar: Toolbar, @AttrRes iconAttr: Int, @AttrRes tintAttr: Int) {
        ToolbarExt.setNavigationIcon(toolbar, iconAttr, tintAttr)
        navigationTints[toolbar] = tintAttr
        toolbar.navigationIcon?.mutate()?.setTint(getColor(tintAttr))
    }

    fun setTheme(theme: DialogTheme) {
        this.theme = theme
        textViews.forEach { (view, attr) -> view.setTextColor(getColor(attr)) }
        titles.forEach { (toolbar, attr) -> toolbar.setTitleTextColor(getColor(attr)) }
        menuTints.forEach { (toolbar, attr) ->
            val color = getColor(attr)
            val menu = toolbar.menu
            for (i in 0 until menu.size()) {
                menu.getItem(i).icon?.mutate()?.setTint(color)
            }
        }
        navigationTints.forEach { (toolbar, attr) -> toolbar.navigationIcon?.mutate()?.setTint(getColor(attr)) }
    }

    /**
     * For a dialog theme other than Default, the theme's colour for the current app theme; when
     * that is null, or the dialog uses Default, the colour the app theme resolves for the
     * attribute.
     */
    fun getColor(@AttrRes attr: Int): Int =
        (if (theme.id != DialogThemeName.Default) theme.getColor(VKThemeHelper.currentTheme(), attr) else null)
            ?: VKThemeHelper.resolveColor(attr)
}
