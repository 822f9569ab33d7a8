package base.helpers.general.misc

import android.os.Environment
import com.vk.core.util.AppContextHolder
import java.io.Closeable
import java.io.File

/**
 * The app's cache folders and plain file operations.
 */
class FileUtils {
    companion object {
        /** Storage locations: the app's folder on internal or on external storage. */
        const val INTERNAL = 0
        const val EXTERNAL = 1

        @JvmStatic
        fun hasExternalStorage(): Boolean =
            Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() &&
                AppContextHolder.context.externalCacheDir != null

        private fun cacheRoot(location: Int): File {
            val external = if (location == EXTERNAL) AppContextHolder.context.externalCacheDir else null
            return external ?: AppContextHolder.context.cacheDir
        }

        private fun dir(parent: File, name: String): File = File(parent, name).apply { mkdirs() }

        @JvmStatic
        fun getVideoCacheDir(location: Int): File = dir(cacheRoot(location), "video")

        @JvmStatic
        fun getLiveCoversVideoCacheDir(): File = dir(cacheRoot(INTERNAL), "live_covers")

        @JvmStatic
        fun getGifCacheDir(): File = dir(cacheRoot(INTERNAL), "gif")

        @JvmStatic
        fun getSmallCacheDir(): File = dir(cacheRoot(INTERNAL), "small")

        @JvmStatic
        fun getAutoplayGif(location: Int): File = dir(cacheRoot(location), "autoplay_gif")

        /** Deletes a file or a folder with all it holds. */
        @JvmStatic
        fun delete(file: File?): Boolean = file?.deleteRecursively() ?: false

        @JvmStatic
        fun deleteDir(dir: File?): Boolean = delete(dir)

        @JvmStatic
        fun deleteDirectory(dir: File?): Boolean = delete(dir)

        /** The bytes held by a file, or by a folder with everything in it. */
        @JvmStatic
        fun getSize(file: File?): Long =
            file?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

        /** Closes quietly. */
        @JvmStatic
        fun close(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
