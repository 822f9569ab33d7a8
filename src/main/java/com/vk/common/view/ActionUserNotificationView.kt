/*
 * Shows a 48 dp close button in its top-end corner. The caller sets the notification and the hide
 * callback, and a tap on the button marks the notification processed before calling back.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.vk.core.util.Screen
import com.vk.dto.common.data.UserNotification
import com.vtosters.lite.R

/**
 * A notice the server puts above a list, with a close button: closing marks it processed and
 * tells the hide callback, which takes the row away.
 */
class ActionUserNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var notification: UserNotification? = null
    private var onHide: ((UserNotification) -> Unit)? = null

    init {
        addView(ImageView(context).apply {
            id = R.id.user_notification_hide
            setImageResource(R.drawable.ic_cancel_24)
            contentDescription = context.getString(R.string.music_notification_close)
            setOnClickListener { hide() }
        }, LayoutParams(Screen.dp(48), Screen.dp(48), Gravity.END or Gravity.TOP))
    }

    fun setNotification(notification: UserNotification?) {
        this.notification = notification
    }

    fun setOnHideCallback(callback: ((UserNotification) -> Unit)?) {
        onHide = callback
    }

    private fun hide() {
        // A tap before a notification is set does nothing.
        val n = notification ?: return
        // Marked before the callback, so the callback already sees it as processed.
        n.processed = true
        onHide?.invoke(n)
    }
}
