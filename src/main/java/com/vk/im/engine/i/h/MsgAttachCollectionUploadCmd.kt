/*
 * Uploads, in list order, the attaches that still need it and returns a list of the same length
 * and order.
 */
package com.vk.im.engine.i.h

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.upload.InstantUploader
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSyncState

/** Uploads the attaches still to upload, one after another; gives all of them, the uploaded in place of theirs. */
class MsgAttachCollectionUploadCmd(private val attaches: List<Attach>) : BaseImEngineCmd<List<Attach>>() {

    override fun onExecute(env: ImEnvironment): List<Attach> {
        val uploader = InstantUploader(env)
        return attaches.map { attach ->
            if (attach.syncState != AttachSyncState.UPLOAD_REQUIRED || !uploader.canUpload(attach)) return@map attach
            uploader.upload(attach, null).attach.also {
                // The uploaded copy keeps the original's local id and is marked DONE. An upload
                // that throws ends the whole command with no result.
                it.localId = attach.localId
                it.syncState = AttachSyncState.DONE
            }
        }
    }

    override fun toString() = "MsgAttachCollectionUploadCmd(attaches=$attaches)"
}
