/*
 * Receives the entry menu's popup and the id of the picked action.
 */
package com.vk.newsfeed

import com.vk.core.dialogs.actionspopup.ActionsPopup

/** Told which action of an entry's menu (NewsEntryActionsMenuBuilder's ids) was picked. */
interface NewsEntryActionsListener {
    fun onActionClick(popup: ActionsPopup?, actionId: Int)
}
