/*
 * A popup with no fields: all its content comes from its layout, and initViews only wires
 * music_popup_primary, which the layout must contain, to close it.
 */
package com.vk.music.notifications.restriction.popup

import android.view.View
import com.vk.music.R
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.notifications.inapp.PopupNotification

/** Tells that the music subscription was bought and the restrictions are gone; its button closes it. */
class MusicSubscriptionsWasBoughtPopup : PopupNotification() {

    override val layoutRes = R.layout.music_subscription_bought_popup

    override fun initViews(view: View) {
        view.findViewById<View>(R.id.music_popup_primary).setOnClickListener {
            InAppNotificationManager.close(this)
        }
    }
}
