/*
 * Shows a toast with the API error message for a failed unignore request, using the application
 * context so no screen reference is needed.
 */
package com.vk.newsfeed.holders

import com.vk.api.base.ApiUtils
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import io.reactivex.functions.Consumer

internal object UnignoreErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        showError(t)
    }

    private fun showError(t: Throwable) {
        ToastUtils.showToast(ApiUtils.getErrorMessage(AppContextHolder.context, t))
    }
}
