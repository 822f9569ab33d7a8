/*
 * Base for centered popup notifications of type POPUP that wraps a subclass layout in a shared
 * container and sets the window width to match parent; a new popup is dropped while another POPUP
 * is shown.
 */
package com.vk.music.notifications.inapp

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

abstract class PopupNotification : InAppNotification() {
    override val themeRes = 2131952008
    override val gravity = Gravity.CENTER
    override val displayingStrategy = DisplayingStrategy.REPLACE_ANY_SAME
    override val notificationType = NotificationType.POPUP

    override fun createView(context: Context): View {
        val base = LayoutInflater.from(context).inflate(2131559315, FrameLayout(context)) as ViewGroup
        val linearLayout = base.getChildAt(0) as ViewGroup
        val bubbleLayout = linearLayout.getChildAt(0) as ViewGroup
        // Inflating with a parent attaches the subclass layout to the bubble and returns the
        // bubble itself, so bindViews, initViews and the click listener receive the bubble, with
        // the subclass content as its first child.
        val customLayout = LayoutInflater.from(context).inflate(layoutRes, bubbleLayout)
        bindViews(customLayout)
        initViews(customLayout)
        customLayout.setOnClickListener { onClick() }
        (customLayout as ViewGroup).getChildAt(0).isClickable = true
        return base
    }

    override fun configureWindow(window: Window) {
        window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
    }
}
