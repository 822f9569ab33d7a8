/*
 * Rx consumer for the fallback stream that records its list id's reload time on every emitted
 * response, ignoring the response.
 */
package com.vk.newsfeed.loading

import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.functions.Consumer

internal class SaveReloadTimeFallbackConsumer(
        private val listId: Int
) : Consumer<NewsfeedGet.Response> {

    override fun accept(t: NewsfeedGet.Response?) {
        NewsfeedController.saveReloadTime(listId)
    }

}
