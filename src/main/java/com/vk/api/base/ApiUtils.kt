/*
 * Picks the text a user sees for a failure and shows it as a short toast; showError takes its text
 * from getErrorMessage.
 */
package com.vk.api.base

import android.content.Context
import android.widget.Toast
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vtosters.lite.R
import java.io.IOException

/**
 * The text shown to the user for a failed API call.
 */
object ApiUtils {

    /** The server's message for an API error, else a network or a generic error text. */
    @JvmStatic
    fun getErrorMessage(context: Context, error: Throwable?): String = when {
        // Order matters here. An API error with an empty message falls through to the generic
        // text, an IOException such as a timeout gets the network text, and null also gets the
        // generic text.
        error is VKApiExecutionException && error.errorMsg.isNotEmpty() -> error.errorMsg
        error is IOException -> context.getString(R.string.api_error_network)
        else -> context.getString(R.string.api_error_unknown)
    }

    @JvmStatic
    fun showError(context: Context, error: Throwable?) {
        Toast.makeText(context, getErrorMessage(context, error), Toast.LENGTH_SHORT).show()
    }
}
