/*
 * Sends subscription_id and wraps the whole response object in Subscription, which reads its own
 * fields.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.Subscription
import org.json.JSONObject

/** store.getSubscription: a store subscription by id (1 is the music subscription). */
class StoreGetSubscription(id: Int) : ApiRequest<Subscription>("store.getSubscription") {
    init {
        param("subscription_id", id)
    }

    override fun parse(response: JSONObject): Subscription = Subscription(response.getJSONObject("response"))
}
