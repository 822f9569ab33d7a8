package com.vk.menu

import com.vk.log.L
import io.reactivex.functions.Consumer

/**
 * Failure path of the super-app menu load.
 */
internal object SuperAppMenuErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handleError(e)
    }

    private fun handleError(e: Throwable) {
        // Clearing the handle lets a later load start; the in-memory menu is dropped too.
        MenuCache.locationDisposable = null
        MenuCache.superAppMenu = null
        L.error(e)
    }
}
