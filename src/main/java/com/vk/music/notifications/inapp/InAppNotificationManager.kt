/*
 * Shows in-app notification dialogs and tracks the ones on screen in a stack kept in show order.
 * showDialog first applies the notification's displaying strategy, which may close open dialogs or
 * drop the new one. It then builds, shows and pushes the dialog, and dismissing removes it again.
 * All the close functions share one loop that dismisses and removes every matching entry.
 */
package com.vk.music.notifications.inapp

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.IdRes
import com.vk.common.AppStateTracker
import com.vk.core.util.toActivity
import java.util.LinkedList

object InAppNotificationManager {
    private val dialogStack = LinkedList<InAppNotificationDialog>()

    @JvmStatic
    fun closeAll() = closeMatching { true }
    @JvmStatic
    fun closeById(@IdRes id: Int) = closeMatching { it.notification.id == id }
    @JvmStatic
    fun closeByType(type: InAppNotification.NotificationType) = closeMatching { it.notification.notificationType == type }
    @JvmStatic
    fun closeByClass(clazz: Class<*>) = closeMatching { it.notification::class.java == clazz }
    fun close(notification: InAppNotification) = closeMatching { it.notification == notification }

    @JvmStatic
    fun showDialog(
            context: Context,
            notification: InAppNotification,
            listener: DialogInterface.OnDismissListener? = null
    ) {
        when (notification.displayingStrategy) {
            InAppNotification.DisplayingStrategy.CLOSE_ALL -> closeAll()
            InAppNotification.DisplayingStrategy.REPLACE_SAME_ID -> closeByType(notification.notificationType)
            // ONLY_ONE drops the new notification while any dialog is open; REPLACE_ANY_SAME drops
            // it while one of the same type is open, for example a second POPUP.
            InAppNotification.DisplayingStrategy.ONLY_ONE -> if (dialogStack.isNotEmpty()) return
            InAppNotification.DisplayingStrategy.REPLACE_ANY_SAME -> if (dialogStack.any { it.notification.notificationType == notification.notificationType }) return
        }
        InAppNotificationDialog(context, notification, notification.themeRes).apply {
            setup()
            // The dismiss listener keeps the stack in step when the user or code closes the
            // dialog.
            setOnDismissListener { listener?.onDismiss(it); dialogStack.remove(this) }
            show()
            dialogStack.addLast(this)
        }
    }

    @JvmStatic
    fun showInCurrentActivity(
            notification: InAppNotification,
            listener: DialogInterface.OnDismissListener? = null
    ) {
        val activity = AppStateTracker.Companion.currentActivity()
        // Without a current activity, or with one that is finishing, nothing is shown.
        if (activity == null || activity.isFinishing) return
        return showDialog(activity, notification, listener)
    }

    private fun dismissDialog(dialog: InAppNotificationDialog) {
        val activity = dialog.context.toActivity()
        // Dismisses only a showing dialog whose context resolves to an activity that is not
        // destroyed.
        if (dialog.isShowing && activity != null && !activity.isDestroyed) dialog.dismiss()
    }

    private fun closeMatching(predicate: (InAppNotificationDialog) -> Boolean) {
        with(dialogStack.iterator()) {
            while (hasNext()) next().apply {
                if (predicate(this)) {
                    dismissDialog(this)
                    // The entry leaves the stack even when dismissDialog skipped the dismiss.
                    remove()
                }
            }
        }
    }
}
