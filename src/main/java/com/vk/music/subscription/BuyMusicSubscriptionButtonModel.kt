/*
 * Declares a button model and the listener it reports to: first loading, then either the
 * subscription with its price or a failure code.
 */
package com.vk.music.subscription

import com.vk.dto.common.data.Subscription

/** The state behind a "buy music subscription" button. */
interface BuyMusicSubscriptionButtonModel {

    /** What the button shows while the subscription and its price load. */
    interface ButtonStateListener {
        /**
         * Called before the subscription is known, so the button can show progress.
         */
        fun showLoading()

        /**
         * Receives the subscription with its price filled in.
         */
        fun showSubscription(subscription: Subscription)

        /** 1: no in-app billing on the device, 2: refused by the server or store, 3: bought or failed. */
        fun onPriceFailed(reason: Int)
    }

    /** The subscription with its price, once loaded. */
    val subscription: Subscription?

    /** Loads the subscription and its price (at once when known) and tells the listener. */
    fun requestSubscription(listener: ButtonStateListener)

    /** Drops the request in flight and the subscription loaded. */
    fun reset()
}
