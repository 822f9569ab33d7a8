/*
 * Puts the listener into its loading state the moment an Rx subscription starts, serving as the
 * onSubscribe hook.
 */
package com.vk.music.subscription.d

import com.vk.music.subscription.BuyMusicSubscriptionButtonModel
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class CancelOnDisposable(private val listener: BuyMusicSubscriptionButtonModel.ButtonStateListener): Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        listener.showLoading()
    }
}
