/*
 * Sizes a message's send timeout as a fixed base plus a fixed extra for each attachment still
 * waiting to upload.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** How long the send of a message may take: longer for each attach still to upload. */
object MsgTimeoutUtils {
    private const val BASE_TIMEOUT_MS = 60_000L
    private const val UPLOAD_TIMEOUT_MS = 120_000L

    @JvmStatic
    fun computeTimeout(env: ImEnvironment, msg: Msg): Long {
        val uploads = (msg as? MsgFromUser)?.attachList?.count { it.syncState == AttachSyncState.UPLOAD_REQUIRED } ?: 0
        // Example: two pending uploads give 60000 + 2 × 120000 = 300000 ms; messages other than
        // MsgFromUser count none.
        return BASE_TIMEOUT_MS + uploads * UPLOAD_TIMEOUT_MS
    }
}
