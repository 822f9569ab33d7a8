/*
 * Hands the activity, the subscription and the listener straight to `PurchasesManager.purchase`
 * and adds nothing of its own.
 */
package com.vtosters.lite.fragments.money.music

import android.app.Activity
import com.vk.dto.common.data.Subscription
import com.vtosters.lite.data.PurchasesManager

/** Buys the music subscription through the store's in-app billing. */
class BuyMusicSubscriptionHelper {

    fun buy(activity: Activity, subscription: Subscription, listener: PurchasesManager.PurchaseListener<Subscription>) {
        PurchasesManager.purchase(activity, subscription, listener)
    }
}
