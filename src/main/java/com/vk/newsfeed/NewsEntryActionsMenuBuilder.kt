/*
 * Collects settings through chained setters; build then makes an actions popup anchored at a view.
 * The popup holds only the hide item, and only when hiding is allowed.
 */
package com.vk.newsfeed

import android.view.View
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R

/**
 * The menu of a feed entry, dropped from its menu button: the actions the list allows for the
 * entry ("hide" when it can be hidden from the feed); a pick goes to the listener with its id.
 */
class NewsEntryActionsMenuBuilder(private val entry: NewsEntry) {

    private var actionsSource: String? = null
    private var canHide = false
    private var menuFlags = 0
    private var listener: NewsEntryActionsListener? = null

    /** Where the menu is opened from (the list's ref). */
    fun setActionsSource(source: String?) = apply { actionsSource = source }

    fun setCanHide(canHide: Boolean) = apply { this.canHide = canHide }

    fun setMenuFlags(flags: Int) = apply { menuFlags = flags }

    fun setOnActionClickListener(listener: NewsEntryActionsListener) = apply { this.listener = listener }

    fun build(anchor: View): ActionsPopup {
        val builder = ActionsPopup.Builder(anchor, true)
        // The item's lambda captures this variable, and it is assigned in build before any tap can
        // run that lambda, so the listener receives the built popup.
        var popup: ActionsPopup? = null
        // An entry that is already hidden, or may not be hidden, gets a popup with no items.
        if (canHide && !entry.isHidden()) {
            builder.addItem(anchor.context.getString(R.string.news_menu_hide), null, false) {
                listener?.onActionClick(popup, ACTION_HIDE)
            }
        }
        popup = builder.build()
        return popup
    }

    companion object {
        const val ACTION_HIDE = 1
    }
}
