/*
 * Reports any failed Rx stream by showing the generic error toast. The throwable's content is
 * ignored, and one shared instance is handed to subscribers.
 */
package com.vk.newsfeed.holders.c1

import com.vk.core.util.ToastUtils
import com.vk.medianative.R
import io.reactivex.functions.Consumer

internal class ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        showError(t)
    }

    fun showError(e: Throwable) {
        ToastUtils.showToast(R.string.error)
    }

    companion object {
        val instance = ErrorConsumer()
    }
}
