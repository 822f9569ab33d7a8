/*
 * Fetches the music subscription offer, resolves its store price and reports the outcome to a
 * ButtonStateListener, caching a successful result. requestSubscription first checks device in-app
 * support and then returns any cached subscription. Otherwise it fetches from the store API,
 * rejects offers where in-app is not allowed or that are already purchased, and loads the price
 * through PurchasesManager. The disposable field marks a fetch in flight, and reset disposes it
 * and clears the cache so the next call fetches again. Failure codes are 1 for device support, 2
 * for server or restriction, and 3 for already purchased, request or price errors.
 */
package com.vk.music.subscription.d

import com.vk.api.store.StoreGetSubscription
import com.vk.dto.common.data.Purchase
import com.vk.dto.common.data.Subscription
import com.vk.log.L
import com.vk.music.logger.MusicLogger
import com.vk.music.subscription.BuyMusicSubscriptionButtonModel
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.data.PurchasesManager
import io.reactivex.disposables.Disposable

class DefaultBuyMusicSubscriptionButtonModel : BuyMusicSubscriptionButtonModel {
    private var disposable: Disposable? = null

    private var _subscription: Subscription? = null
    override val subscription: Subscription?
        get() = _subscription

    fun setSubscription(subscription: Subscription?) {
        _subscription = subscription
    }

    override fun reset() {
        disposable?.dispose()
        setSubscription(null)
        disposable = null
    }

    override fun requestSubscription(listener: BuyMusicSubscriptionButtonModel.ButtonStateListener) {
        if (!PurchasesManager.isInAppSupported()) {
            MusicLogger.e(TAG, "Can't use in-app(device)")
            listener.onPriceFailed(1)
            return
        }

        subscription?.let {
            listener.showSubscription(it)
            return
        }

        // While a fetch is in flight, later calls return without starting another, so their
        // listener receives nothing from this call.
        if (disposable != null) {
            //already sent request
            return
        }

        disposable =
            StoreGetSubscription(1).toObservable()
                .subscribe({ subscription ->
                    disposable = null
                    if (!subscription.inAppAllowed) {
                        MusicLogger.e(TAG, "Can't use in-app(server)")
                        listener.onPriceFailed(2)
                        return@subscribe
                    }

                    if (subscription.purchased) {
                        MusicLogger.e(TAG, "Can't use in-app(already purchased)")
                        listener.onPriceFailed(3)
                        return@subscribe
                    }

                    PurchasesManager.loadPrices(
                        linkedMapOf(subscription.merchantProductId to subscription),
                        object : PurchasesManager.PriceCallback {
                            override fun onPriceReceived(purchase: Purchase) {
                                // A received price is handled on the UI thread before caching,
                                // whereas onPriceError calls the listener on whatever thread
                                // invoked it.
                                ViewUtils.runOnUiThread(Runnable {
                                    // A purchase that is not a Subscription is dropped, and the
                                    // listener gets no further call.
                                    val subscription = purchase as? Subscription ?: return@Runnable
                                    if (!subscription.isNotRestricted()) {
                                        L.e(TAG, "Can't use in-app(Restriction)")
                                        listener.onPriceFailed(2)
                                        return@Runnable
                                    }
                                    setSubscription(subscription)
                                    listener.showSubscription(subscription)
                                })
                            }

                            override fun onPriceError(code: Int) {
                                MusicLogger.e(TAG, "GetPriceFailed code: $code")
                                listener.onPriceFailed(3)
                            }
                        })
                },
                    {
                        // Clearing the field on error lets a later requestSubscription try the
                        // fetch again.
                        disposable = null
                        MusicLogger.logError(it, TAG, "Failed getSubscription request")

                        listener.onPriceFailed(3)
                    },
                    EmptyAction,
                    CancelOnDisposable(listener)
                )
    }

    companion object {
        private const val TAG: String = "BMSBM"
    }
}
