/*
 * Tablet version of the podcast toolbar controller, which shows only the title and one overflow
 * menu item. The item is added to the toolbar menu during construction and tinted according to
 * MilkshakeHelper. It stays disabled until bindPodcastInfo runs, and tapping it calls
 * contract.reload(). applyTheme re-tints the icon.
 */
package com.vk.music.podcasts.page.toolbar

import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.podcast.PodcastInfo
import com.vk.extensions.findView
import com.vk.music.podcasts.page.PodcastScreenContract

class TabletPodcastPageToolbarViewController(view: View, contract: PodcastScreenContract?) : PodcastPageToolbarViewController() {

    private val toolbar = view.findView(R.id.toolbar) as Toolbar
    private val titleView = view.findView(R.id.toolbar_title) as TextView
    private var optionsMenuItem = toolbar.menu.add(0, R.id.options_menu, 0, "")

    /**
     * Consumes the click by returning true. It does nothing when the contract is null.
     */
    private class OptionsMenuClickListener(private val contract: PodcastScreenContract?, view: View) : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            contract?.reload()
            return true
        }
    }

    init {
        optionsMenuItem.icon = VKThemeHelper.tintedDrawable(
            R.drawable.ic_more_vertical_outline_28,
            if (MilkshakeHelper.isEnabled()) R.attr.header_tint_alternate else R.attr.header_tint
        )
        optionsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        optionsMenuItem.setOnMenuItemClickListener(OptionsMenuClickListener(contract, view))
        MenuItemCompat.setContentDescription(optionsMenuItem, view.context.getString(R.string.options_menu))
        // Disabled until podcast info is bound, so reload cannot be triggered before the page has
        // data.
        optionsMenuItem.isEnabled = false
    }

    override fun bindPodcastInfo(podcastInfo: PodcastInfo) {
        titleView.text = podcastInfo.title
        optionsMenuItem.isEnabled = true
    }

    override fun applyTheme() {
        // Repeats the tinting from init, so a theme change also updates the icon.
        optionsMenuItem.icon = VKThemeHelper.tintedDrawable(
            R.drawable.ic_more_vertical_outline_28,
            if (MilkshakeHelper.isEnabled()) R.attr.header_tint_alternate else R.attr.header_tint
        )
    }
}
