/*
 * Passes each feed response, with its request list id, to the loading delegate; the fresh daemon
 * subscribes it to its poll results.
 */
package com.vk.newsfeed

import com.vk.newsfeed.loading.NewsfeedLoadingDelegate
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.functions.Consumer

internal class LoadingDelegateConsumer(private val delegate: NewsfeedLoadingDelegate) : Consumer<NewsfeedGet.Response> {
    override fun accept(response: NewsfeedGet.Response) {
        delegate.onResponseReceived(response.reqListId, response)
    }

}
