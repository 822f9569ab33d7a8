/*
 * Formats byte counts for document rows through the platform's short file-size formatter.
 */
package com.vtosters.lite.ui.adapters.holders

import android.content.res.Resources
import android.text.format.Formatter

/** The rows of documents: how a document's size is written. */
class DocumentHolder {
    companion object {
        /** [size] in bytes as the device writes file sizes ("1.2 MB"). */
        @JvmStatic
        fun formatSize(size: Long, resources: Resources): String {
            // Formatter takes the context only for its locale and the unit's words.
            return Formatter.formatShortFileSize(com.vk.core.util.AppContextHolder.context, size)
        }
    }
}
