package com.vk.im.ui.bridges

import android.content.Context
import com.vk.im.engine.models.attaches.AttachLink

/** Opens a link attachment for the messaging screens. */
interface ImLinkBridge {
    /**
     * Opens [attach]; [ref] and [source] name where it was opened from, [peerId] the dialog that
     * holds it and [msgVkId] its message, where known.
     */
    fun openLink(context: Context, attach: AttachLink, ref: String?, source: String?, peerId: Int?, msgVkId: Int?)
}
