/*
 * Logs a throwable at error level under the tag "ApiRequest", or shows it through ApiUtils with
 * the context held by AppContextHolder.
 */
package com.vk.api.base

import android.util.Log
import com.vk.core.util.AppContextHolder

/**
 * Logging and showing a failed API call where no screen context is at hand.
 */
object ThrowableExt {

    @JvmStatic
    fun logError(error: Throwable) {
        Log.e("ApiRequest", error.toString(), error)
    }

    @JvmStatic
    fun showError(error: Throwable) {
        ApiUtils.showError(AppContextHolder.context, error)
    }
}
