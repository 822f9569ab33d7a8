/*
 * Every toast's text comes from getErrorMessage or from a NotifyId's string resource, read through
 * the app context, so these calls need no screen's context.
 */
package com.vk.im.ui.components.common

import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.im.ui.R
import java.io.IOException

/** Tells the user that an action of the messaging screens failed, in a toast. */
object NotifyIdUtils {

    /** The error's message from the server, else a word on the network or a general one. */
    @JvmStatic
    fun show(error: Throwable) {
        ToastUtils.showToast(getErrorMessage(error))
    }

    /** A notice's text in a toast; none for no notice. */
    @JvmStatic
    fun showNotification(id: NotifyId?) {
        id?.let { ToastUtils.showToast(AppContextHolder.context.getString(it.textRes)) }
    }

    @JvmStatic
    fun show(id: NotifyId) = showNotification(id)

    /** The same toast, under the name the screens' view controllers call it. */
    @JvmStatic
    fun showError(error: Throwable?) {
        ToastUtils.showToast(getErrorMessage(error))
    }

    /** The text that tells the user what failed (shown in a screen's error state). */
    @JvmStatic
    fun getErrorMessage(error: Throwable?): String = when {
        error is IOException -> AppContextHolder.context.getString(R.string.vkim_error_network)
        // A network failure wins even when it has a message of its own. Otherwise a non-blank
        // message is shown as it is, and a null error or blank message falls back to the common
        // text.
        !error?.message.isNullOrBlank() -> error!!.message!!
        else -> AppContextHolder.context.getString(R.string.vkim_error_common)
    }
}
