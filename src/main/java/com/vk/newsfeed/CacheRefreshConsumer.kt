/*
 * Records a last update for the list each feed response belongs to, which the fresh daemon reads
 * to time its polls.
 */
package com.vk.newsfeed

import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.functions.Consumer

internal object CacheRefreshConsumer : Consumer<NewsfeedGet.Response> {
    override fun accept(response: NewsfeedGet.Response) {
        NewsfeedController.setLastUpdateTime(response.reqListId)
    }

}
