/*
 * Builds the toolbar header for a message view and forwards its clicks to an optional callback.
 * The "more" menu item exists only after setPinnedMode inflates the menu, and setDefaultMode
 * clears it again. Tapping "more" opens a popup whose entries depend on isPinned: either show or
 * hide, then detach. Each entry is routed to a callback method. The popup controller is created
 * lazily the first time it is used.
 */
package com.vk.im.ui.components.viewcontrollers.msg_view.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import com.vk.core.extensions.addIf
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem

@UiThread
class MsgViewHeaderVc(
    inflater: LayoutInflater,
    parent: ViewGroup
) {
    var callback: MsgViewHeaderVcCallback? = null
    /**
     * Read each time the popup is built to pick the show or hide entry; nothing in this class
     * assigns it.
     */
    var isPinned = false

    /**
     * Inflated without attaching, so the caller is responsible for adding view to a parent.
     */
    val view: View = inflater.inflate(R.layout.vkim_msg_view_header, parent, false)!!

    private val context = parent.context
    private val toolbarView = view.findViewById<Toolbar>(R.id.toolbar)

    private val popupVc by lazy {
        PopupVc(context)
    }

    init {
        toolbarView.setNavigationOnClickListener { callback?.onClose() }
        toolbarView.setOnMenuItemClickListener {
            if (it.itemId == R.id.more) {
                showActionsForPinnedMsg()
            }
            // Returns false for every menu item, reporting the click as not consumed.
            false
        }
    }

    fun setDefaultMode() {
        toolbarView.menu.clear()
        toolbarView.setTitle(R.string.vkim_msg_view_mode_default)
    }

    fun setPinnedMode() {
        // The menu is not cleared first; only setDefaultMode removes these items.
        toolbarView.inflateMenu(R.menu.vkim_menu_pinned_msg)
        toolbarView.setTitle(R.string.vkim_msg_view_mode_pinned)
    }

    /**
     * Reading popupVc here creates the controller if it was not created before.
     */
    fun dismissPopup() {
        popupVc.dismiss()
    }

    private fun showActionsForPinnedMsg() {
        val showAction = ActionItem(
            1,
            VKThemeHelper.resolveDrawable(R.attr.im_ic_pinned_msg_show),
            context.getString(R.string.vkim_dialog_option_pinned_msg_show)
        )
        val hideAction = ActionItem(
            2,
            VKThemeHelper.resolveDrawable(R.attr.im_ic_pinned_msg_hide),
            context.getString(R.string.vkim_dialog_option_pinned_msg_hide)
        )
        val detachAction = ActionItem(
            3,
            VKThemeHelper.resolveDrawable(R.attr.im_ic_pinned_msg_detach),
            context.getString(R.string.vkim_dialog_option_pinned_msg_detach)
        )
        // The local name shadows the lazy property; its common member shows the list anchored on
        // the more item's view.
        val popupVc = popupVc.common
        val itemMore = toolbarView.findViewById<View>(R.id.more)
        val actions = mutableListOf<ActionItem>()
        // Exactly one of show or hide is added, then detach; for example, isPinned true yields
        // hide followed by detach.
        actions.addIf(showAction, !isPinned)
        actions.addIf(hideAction, isPinned)
        actions.add(detachAction)
        // The chosen item is matched against the three items built above: show calls
        // onAvatarClick, hide calls onBackClick and detach calls onTitleClick.
        popupVc.showActionItemsList(itemMore, actions) { actionItem ->
            when (actionItem) {
                showAction -> callback?.onAvatarClick()
                hideAction -> callback?.onBackClick()
                detachAction -> callback?.onTitleClick()
            }
        }
    }
}
