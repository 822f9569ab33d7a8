/*
 * Lets an attachment name its upload by an id and create the task that uploads it.
 */
package com.vtosters.lite.attachments

import com.vtosters.lite.upload.UploadTask

/** An attachment that is still a file on the device: its upload makes it a [T]. */
interface PendingAttachment<T : com.vk.dto.common.Attachment> {
    val uploadId: Int

    fun createUploadTask(): UploadTask<T>
}
