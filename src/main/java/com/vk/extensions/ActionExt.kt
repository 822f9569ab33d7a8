/*
 * Opens an action's url through the links bridge, passing on the action's openInApp flag.
 */
package com.vk.extensions

import android.content.Context
import android.net.Uri
import com.vk.bridges.LinksBridgeHolder
import com.vk.dto.common.Action

/** Does what the action says: opens its address; an action without one (or none) does nothing. */
fun Action?.handle(context: Context) {
    // Returns at once when the action or its url is null.
    val url = this?.url ?: return
    LinksBridgeHolder.get().openUrl(context, Uri.parse(url), openInApp)
}
