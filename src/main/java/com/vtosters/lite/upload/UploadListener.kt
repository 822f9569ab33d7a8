/*
 * Pairs one upload id with a callback and adds itself to, or removes itself from, Upload's shared
 * list; removal matches this very instance, so the same object must be kept to unregister.
 */
package com.vtosters.lite.upload

import com.vk.dto.common.Attachment

/** Hears how the upload [uploadId] goes, from [register] to [unregister]. */
class UploadListener(val uploadId: Int, val callback: Callback) {

    interface Callback {
        fun onUploadProgress(taskId: Int, target: Int, id: Int)

        fun onUploadDone(taskId: Int, attachment: Attachment)

        /** The upload of [attachment] (the pending one) failed. */
        fun onUploadFailed(taskId: Int, attachment: Attachment)
    }

    fun register() = Upload.register(this)

    fun unregister() = Upload.unregister(this)
}
