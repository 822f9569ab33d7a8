/*
 * One class covers both directions: the subscribe flag picks the method name at construction, and
 * both share the owner parameter and a parse that reads a response of 1 as success.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** podcasts.subscribe / podcasts.unsubscribe: turns the notifications of [ownerId]'s podcast on or off. */
class PodcastsSubscribe(ownerId: Int, subscribe: Boolean) :
    ApiRequest<Boolean>(if (subscribe) "podcasts.subscribe" else "podcasts.unsubscribe") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
