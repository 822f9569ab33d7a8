/*
 * Dialog that hosts an InAppNotification: setup builds the notification's view and window
 * settings, and the dialog's start and stop are forwarded to the notification.
 */
package com.vk.music.notifications.inapp

import android.app.Dialog
import android.content.Context

internal class InAppNotificationDialog(
        context: Context,
        val notification: InAppNotification,
        themeRes: Int
) : Dialog(context, themeRes) {

    fun setup() {
        val view = notification.createView(context)
        setContentView(view)
        window?.run {
            // Gravity is set before configureWindow, so the notification can still change the
            // window afterwards.
            attributes?.apply { gravity = notification.gravity }
            notification.configureWindow(this)
        }
    }

    override fun onStart() {
        super.onStart()
        notification.onStart()
    }

    override fun onStop() {
        super.onStop()
        notification.onStop()
    }
}
