/*
 * Builds the tablet subscription popup by putting a page from the factory into the popup's content
 * container. The page is made with the paid-options title and options. Its subscribe callback and
 * its click listener each run the caller's handler first, then close the popup through
 * InAppNotificationManager. onClose is called from onStop, not from either handler.
 */
package com.vk.music.notifications.restriction.popup

import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.data.Subscription
import com.vk.music.R
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.notifications.inapp.PopupNotification
import com.vk.music.subscription.MusicBuySubscriptionPageViewFactory

/**
 * The subscription page on tablets: the paid options with the buy button, and the way to go on
 * free, in one popup. Buying or going on closes it; onClose runs when it is gone.
 */
class MusicBuySubscriptionTabletPopup(
    private val pageViewFactory: MusicBuySubscriptionPageViewFactory,
    private val onClose: () -> Unit,
    private val onSubscribe: (Subscription) -> Unit,
    private val onClickListener: View.OnClickListener
) : PopupNotification() {

    override val layoutRes = R.layout.music_buy_subscription_tablet_popup

    override fun initViews(view: View) {
        // The layout must contain content_container, or the lookup gives null and addView throws.
        val container = view.findViewById<ViewGroup>(R.id.content_container)
        container.addView(
            pageViewFactory.createView(
                container,
                R.string.music_buy_subscription_bottomsheet_paid_title,
                pageViewFactory.getPaidOptions(),
                { subscription ->
                    onSubscribe(subscription)
                    // Inside the lambda, this still refers to the popup, so the manager closes
                    // this notification after the caller has handled the chosen subscription.
                    InAppNotificationManager.close(this)
                },
                View.OnClickListener {
                    onClickListener.onClick(it)
                    InAppNotificationManager.close(this)
                }
            )
        )
    }

    override fun onStop() {
        onClose()
    }
}
