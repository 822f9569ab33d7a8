/*
 * Decides whether a music promo comes before a music screen; since shouldShowPromo always answers
 * false, showPromoIfNeeded calls onDone synchronously on the caller's thread.
 */
package com.vk.promo.music

import android.content.Context

/**
 * The music promo shown over a music screen the first time (the subscription's pages). The build
 * holds no promo pages, so none is ever pending: the screen shows at once.
 */
object MusicPromoHelper {

    /** Whether a promo waits to be shown over the screen (the screen stays hidden until it is done). */
    @JvmStatic
    fun shouldShowPromo(): Boolean = false

    /** Shows the pending promo, then runs [onDone]; with none pending [onDone] runs at once. */
    @JvmStatic
    fun showPromoIfNeeded(context: Context?, onDone: () -> Unit) {
        // onDone runs inside this call, before it returns.
        if (!shouldShowPromo()) onDone()
    }
}
