/*
 * fromInt maps 0, 1 and 2 to DONE, UPLOAD_REQUIRED and ERROR, and any other number to DONE;
 * isUploading is true only for UPLOAD_REQUIRED.
 */
package com.vk.im.engine.models.attaches

/** Whether an attachment still has to be uploaded before its message can be sent; stored as [toInt]. */
enum class AttachSyncState(private val value: Int) {
    DONE(0),
    UPLOAD_REQUIRED(1),
    ERROR(2);

    fun toInt(): Int = value

    fun isUploading(): Boolean = this == UPLOAD_REQUIRED

    companion object {
        @JvmStatic
        fun fromInt(value: Int): AttachSyncState = values().firstOrNull { it.value == value } ?: DONE
    }
}
