/*
 * A white, centred label with 16dp side padding that takes clicks itself, meant to sit on a
 * coloured ground behind a swiped row.
 */
package com.vk.notifications

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.vk.core.util.Screen

/** A button that a swiped row reveals: a word on a coloured ground. */
class NotificationSwipeButton(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        isClickable = true
    }
}
