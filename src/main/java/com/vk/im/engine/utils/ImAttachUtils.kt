package com.vk.im.engine.utils

import com.vk.im.engine.models.attaches.Attach

/** Lists of attaches. */
object ImAttachUtils {

    /**
     * The attaches of an edited message: [newAttaches] in their order, each one that the message
     * had already (the same local id) as it was stored, with its upload state and files.
     */
    @JvmStatic
    fun mergeAttaches(newAttaches: List<Attach>, oldAttaches: List<Attach>): MutableList<Attach> =
        newAttaches.mapTo(ArrayList()) { attach -> oldAttaches.firstOrNull { it.localId == attach.localId } ?: attach }
}
