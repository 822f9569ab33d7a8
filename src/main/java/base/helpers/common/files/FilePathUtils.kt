/*
 * Gives a readable file path for a Uri, copying content Uris into the cache folder when needed.
 */
package base.helpers.common.files

import android.content.Context
import android.net.Uri
import java.io.File

/** Turns a picked content or file Uri into a path that can be read as a file. */
object FilePathUtils {

    /**
     * The file path of [uri]: the path of a file Uri, or for a content Uri a copy of its content in
     * the cache folder; null when it can't be read.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        // A Uri with no scheme or with the file scheme already names a path, which is returned as
        // is.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        // A null stream from the resolver gives null. Each call copies into a new file named by
        // the current time.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
        input.use { i -> file.outputStream().use { o -> i.copyTo(o) } }
        return file.absolutePath
    }
}
