/*
 * Base of the notifications that InAppNotificationManager shows. A subclass supplies the layout,
 * theme, gravity and type, plus hooks for building the view and adjusting the window. The manager
 * reads displayingStrategy and notificationType to decide what to close or drop before showing.
 */
package com.vk.music.notifications.inapp

import android.content.Context
import android.view.View
import android.view.Window
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A notification shown inside the app as a small dialog over the current activity (see
 * [InAppNotificationManager]): its view, window look, and how it gets along with others shown.
 */
abstract class InAppNotification {

    /** How a new notification gets along with those already shown. */
    enum class DisplayingStrategy {
        /** Closes all shown ones first. */
        CLOSE_ALL,
        /** Closes the shown ones of its type first. */
        REPLACE_SAME_ID,
        /** Is dropped while any is shown. */
        ONLY_ONE,
        /** Is dropped while one of its type is shown. */
        REPLACE_ANY_SAME
    }

    /**
     * InAppNotificationManager.closeByType works on this value, as HeadsetNotificationManager does
     * for HEADS_UP.
     */
    enum class NotificationType {
        POPUP,
        HEADS_UP
    }

    /**
     * 0 unless a subclass overrides it.
     */
    @IdRes
    open val id: Int = 0

    abstract val themeRes: Int

    abstract val gravity: Int

    abstract val displayingStrategy: DisplayingStrategy

    abstract val notificationType: NotificationType

    @get:LayoutRes
    abstract val layoutRes: Int

    /** The notification's view: its layout inflated, bound and set up. */
    abstract fun createView(context: Context): View

    /**
     * Gets the window so a subclass can adjust it beyond theme and gravity; does nothing by
     * default.
     */
    open fun configureWindow(window: Window) {}

    /** Finds the views of the inflated layout. */
    open fun bindViews(view: View) {}

    /** Fills the views found. */
    open fun initViews(view: View) {}

    open fun onClick() {}

    open fun onStart() {}

    /**
     * MusicBuySubscriptionTabletPopup runs its onClose callback here, so subclasses treat onStop
     * as the point where the notification is gone.
     */
    open fun onStop() {}
}
