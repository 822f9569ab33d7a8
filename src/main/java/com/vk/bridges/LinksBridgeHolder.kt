/*
 * Gives callers a links bridge that hands every link to the system as an ACTION_VIEW intent,
 * whatever inApp says.
 */
package com.vk.bridges

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links: in the app where it has a screen for them, else in the browser. */
interface LinksBridge {
    fun openUrl(context: Context, uri: Uri, inApp: Boolean)
}

object LinksBridgeHolder {
    private val browser = object : LinksBridge {
        override fun openUrl(context: Context, uri: Uri, inApp: Boolean) {
            // If no app on the device can open the link, the exception is caught and nothing is
            // shown.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Returns the same browser object on every call.
     */
    @JvmStatic
    fun get(): LinksBridge = browser
}
