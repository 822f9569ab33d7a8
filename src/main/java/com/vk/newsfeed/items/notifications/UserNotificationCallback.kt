/*
 * Marks a UserNotification as processed when the API call it is passed to succeeds, and clears
 * that mark on failure, logging the error or result either way.
 */
package com.vk.newsfeed.items.notifications

import com.vk.api.base.ApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.data.UserNotification
import com.vk.log.L

class UserNotificationCallback internal constructor(private val notification: UserNotification) : ApiCallback<Boolean> {
    override fun onError(e: VKApiExecutionException?) {
        notification.processed = false
        L.error("error: $e")
    }

    override fun onSuccess(result: Boolean) {
        notification.processed = true
        L.d("ok: $result")
    }
}
