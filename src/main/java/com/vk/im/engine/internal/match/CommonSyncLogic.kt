package com.vk.im.engine.internal.match

import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.WithUserContent

/**
 * Carries what only this device knows of stored content over to the same content as the server
 * sends it again.
 */
object CommonSyncLogic {

    /**
     * Each attach of [fresh] (from the server) that [stored] holds too (same kind and id) keeps
     * the stored one's local id and local files, with the server's content.
     */
    fun mergeMsg(fresh: WithUserContent, stored: WithUserContent) {
        val freshAttaches = fresh.attachList as? MutableList ?: return
        for (i in freshAttaches.indices) {
            val attach = freshAttaches[i] as? AttachWithId ?: continue
            val storedAttach = stored.attachList.firstOrNull { it.javaClass == attach.javaClass && (it as AttachWithId).id == attach.id }
                ?: continue
            freshAttaches[i] = AttachMatcher.mergeAttach(storedAttach, attach)
        }
    }
}
