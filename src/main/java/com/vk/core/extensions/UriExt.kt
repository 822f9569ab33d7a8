/*
 * Uri conversions: parsing a string, turning a file or scheme-less Uri into a File, and reading a
 * query parameter without throwing.
 */
package com.vk.core.extensions

import android.net.Uri
import java.io.File

/** The string parsed as a Uri. */
fun String.toUri(): Uri = Uri.parse(this)

/** The file of a file: Uri, or of a plain path; null for a Uri of another scheme. */
fun Uri.toFile(): File? = when (scheme) {
    // A Uri with no scheme counts as a plain path, so "/sdcard/a.jpg" gives that file. A null path
    // gives null.
    null, "file" -> path?.let { File(it) }
    else -> null
}

object UriExt {

    /** The query parameter [name], or null where the uri is not hierarchical (no query to read). */
    @JvmStatic
    fun getQueryParameterSafe(uri: Uri, name: String): String? =
        try {
            // getQueryParameter throws UnsupportedOperationException for an opaque Uri such as
            // "tel:1"; that exception becomes null here.
            uri.getQueryParameter(name)
        } catch (e: UnsupportedOperationException) {
            null
        }
}
