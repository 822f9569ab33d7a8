/*
 * One shared instance passes any request error, null included, to ApiUtils.showError with the
 * application context, so callers need no context of their own.
 */
package com.vk.bridges

import com.vk.api.base.ApiUtils
import com.vk.core.util.AppContextHolder

/** Shows the user what went wrong with a request (the server's word for it, or the general one). */
class ErrorsBridge private constructor() {

    fun showError(error: Throwable?) = ApiUtils.showError(AppContextHolder.context, error)

    companion object {
        @JvmField
        val instance = ErrorsBridge()
    }
}
