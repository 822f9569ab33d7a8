/*
 * Opens a button action's url through the links bridge.
 */
package com.vk.extensions

import android.content.Context
import android.net.Uri
import com.vk.bridges.LinksBridgeHolder
import com.vk.dto.common.ButtonAction

/** Runs the action: opens its address (in the app where it can, unless it is to open outside). */
fun ButtonAction.handle(context: Context) {
    val url = url ?: return
    // Only a target equal to "external" opens outside the app; a null or any other target opens in
    // the app.
    LinksBridgeHolder.get().openUrl(context, Uri.parse(url), target != "external")
}
