/*
 * Handles a loaded super-app menu: persists it, clears the pending-load handle, keeps it in memory
 * and records the saved timestamp as the load time.
 */
package com.vk.menu

import com.vk.dto.menu.SuperAppMenuResponse
import io.reactivex.functions.Consumer

internal object SuperAppMenuConsumer : Consumer<SuperAppMenuResponse> {

    override fun accept(response: SuperAppMenuResponse) {
        MenuCache.saveSuperAppMenu(response)
        MenuCache.locationDisposable = null
        MenuCache.superAppMenu = response
        MenuCache.superAppLoadTime = MenuCache.saveTimestampFor(MenuCache.superAppTimestampKey).toInt()
    }
}
