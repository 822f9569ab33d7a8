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
        // Clearing the handle lets a later load start; the in-memory menu (the disk copy, if any) stays.
        MenuCache.locationDisposable = null
        L.error(e)
    }
}
