/*
 * Base for one upload run; the cancelled flag is volatile because it may be set on one thread and
 * read on the main thread.
 */
package com.vtosters.lite.upload

import com.vk.dto.common.Attachment

/** One upload of [source]: [upload] sends the file and gives the attachment it became ([id] as its listeners know it). */
abstract class UploadTask<T : Attachment>(val id: Int, val source: Attachment) {
    @Volatile
    var cancelled = false

    /** Runs on a background thread; throws when the upload fails. */
    abstract fun upload(): T
}
