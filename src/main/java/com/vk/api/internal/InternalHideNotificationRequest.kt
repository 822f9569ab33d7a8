package com.vk.api.internal

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Tells the server that the user is done with feed notice [id]: hidden by its button ([hide]) or
 * closed (internal.hideUserNotification with the reason).
 */
class InternalHideNotificationRequest(hide: Boolean, id: String?) : ApiRequest<Boolean>("internal.hideUserNotification") {
    init {
        param("notification_id", id)
        param("reason", if (hide) "hide" else "dismiss")
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
