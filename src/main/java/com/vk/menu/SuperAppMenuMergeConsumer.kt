/*
 * Folds a refreshed super-app response into the one already in memory, then persists and stores
 * the merged result.
 */
package com.vk.menu

import com.vk.dto.menu.SuperAppMenuResponse
import io.reactivex.functions.Consumer

internal object SuperAppMenuMergeConsumer : Consumer<SuperAppMenuResponse> {

    override fun accept(response: SuperAppMenuResponse) {
        val oldSuperAppResponse = MenuCache.superAppMenu

        // Without a menu already in memory, the refreshed response is dropped and nothing is
        // saved.
        oldSuperAppResponse?.let {
            val newSuperAppResponse = SuperAppMenuResponse.merge(oldSuperAppResponse, response)
            MenuCache.saveSuperAppMenu(newSuperAppResponse)
            MenuCache.superAppMenu = newSuperAppResponse
        }

        // Cleared in both cases, once the response has been handled.
        MenuCache.locationDisposable = null
    }
}
