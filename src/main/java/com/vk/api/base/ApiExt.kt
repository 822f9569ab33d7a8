/*
 * Shows an API error as a toast through ToastUtils, using the error's message or, when that is
 * null, the platform's unknownName string.
 */
package com.vk.api.base

import android.content.Context
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils

/** How a failed API call is told to the user. */
object ApiExt {

    /** A toast with the server's message of [error]. */
    @JvmStatic
    fun showError(error: VKApiExecutionException, context: Context) {
        ToastUtils.showToast(error.message ?: context.getString(android.R.string.unknownName))
    }
}
