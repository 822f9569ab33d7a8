/*
 * Stateless rules read off a Dialog. getActions builds a fresh list on each call, in a fixed
 * order: MARK_AS_READ only when there are unread messages, one notification toggle, the two
 * message permissions only for group dialogs, and CLEAR_HISTORY always last.
 */
package com.vk.im.ui.components.common

import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.Dialog

/** Which actions a dialog offers, and whether it can be chosen (as a forward's target). */
object DialogActionsHelper {

    fun getActions(dialog: Dialog, profiles: ProfilesSimpleInfo): List<DialogAction> {
        val actions = ArrayList<DialogAction>()
        if (dialog.hasUnread()) {
            actions.add(DialogAction.MARK_AS_READ)
        }
        // The toggle offered is the opposite of the current state: a muted dialog offers
        // NOTIFICATIONS_ON.
        actions.add(if (dialog.isNotificationsDisabled()) DialogAction.NOTIFICATIONS_ON else DialogAction.NOTIFICATIONS_OFF)
        if (dialog.isPeerType(PeerType.GROUP)) {
            actions.add(DialogAction.ALLOW_MESSAGES)
            actions.add(DialogAction.DENY_MESSAGES)
        }
        actions.add(DialogAction.CLEAR_HISTORY)
        return actions
    }

    fun hasActions(dialog: Dialog): Boolean = dialog.isValid()

    /** A dialog can be chosen when one may write into it. */
    @JvmStatic
    fun canChoose(dialog: Dialog): Boolean = dialog.writePermission == WritePermission.ENABLED
}
