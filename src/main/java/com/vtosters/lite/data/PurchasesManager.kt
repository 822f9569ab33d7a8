/*
 * Answers every billing request as unavailable: prices fail with BILLING_UNAVAILABLE, and
 * purchases end in onResultUnknown. Both callbacks are called at once, on the caller's thread.
 * isInAppSupported reports the inAppSupported flag, which starts false and changes only when set
 * from outside.
 */
package com.vtosters.lite.data

import android.app.Activity
import com.vk.dto.common.data.Purchase

/**
 * Stand-in for the store's in-app billing, which can't be had here. It answers as a device
 * without a billing service: in-app purchases unsupported, no prices, and every purchase ends
 * unpaid (its result unknown). Only a test's own call may set [inAppSupported].
 */
object PurchasesManager {

    interface PriceCallback {
        fun onPriceReceived(purchase: Purchase)

        fun onPriceError(code: Int)
    }

    interface PurchaseListener<T : Purchase> {
        fun onSuccess(purchase: T)

        fun onResultUnknown(purchase: T)
    }

    /** The billing service's error code when it is not available. */
    const val BILLING_UNAVAILABLE = 3

    @JvmStatic
    var inAppSupported = false

    @JvmStatic
    fun isInAppSupported(): Boolean = inAppSupported

    /** Asks the store for the prices of the products (keyed by product id). */
    @JvmStatic
    fun loadPrices(products: Map<String, Purchase>, callback: PriceCallback) {
        // The callback runs before loadPrices returns, so callers get the error while still inside
        // their own call.
        callback.onPriceError(BILLING_UNAVAILABLE)
    }

    /** Starts the store's purchase flow; with no billing service nothing is paid. */
    @JvmStatic
    fun <T : Purchase> purchase(activity: Activity, purchase: T, listener: PurchaseListener<T>) {
        // onSuccess is never called here, and the activity is not used.
        listener.onResultUnknown(purchase)
    }
}
