/*
 * Hands out the app's cache subfolders and does small file jobs: deleting, sizing, closing,
 * resolving Uris and unpacking zip archives. Every cache folder is built by cacheRoot, which picks
 * internal or external cache, and by dir, which creates the subfolder on every call. Callers
 * therefore always get a folder that exists.
 */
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
            // Any location other than EXTERNAL means internal. A missing external cache folder
            // falls back to the internal one.
            val external = if (location == EXTERNAL) AppContextHolder.context.externalCacheDir else null
            return external ?: AppContextHolder.context.cacheDir
        }

        /**
         * The mkdirs result is not checked; a folder that already exists is simply returned again.
         */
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

        /**
         * deleteDir and deleteDirectory behave exactly like delete, and a null argument gives
         * false.
         */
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
            // Any exception from close is swallowed, and a null closeable does nothing.
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }

        /** The app's folder for files kept out of the user's sight (downloaded models); created on demand. */
        @JvmStatic
        fun getHiddenDir(): File = getExternalHiddenDir().apply { mkdirs() }

        @JvmStatic
        fun getExternalHiddenDir(): File {
            val context = AppContextHolder.context
            return File(context.getExternalFilesDir(null) ?: context.filesDir, ".hidden")
        }

        /** The file behind [uri]: a file:// path, or the file the media store gives for a content:// one. */
        @JvmStatic
        fun getFile(context: android.content.Context, uri: android.net.Uri): File {
            if (uri.scheme == null || uri.scheme == "file") return File(uri.path.orEmpty())
            // Asks the resolver for the _data column and uses the first row's value as the path.
            // With no cursor, no row or a null value it falls back to the Uri's own path.
            context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0)?.let { path -> return File(path) }
            }
            return File(uri.path.orEmpty())
        }

        @JvmStatic
        fun readFile(file: File): String = file.readText()

        /** A new, not yet existing .jpg file in the app's cache folder. */
        @JvmStatic
        fun newImageFile(): File = File(dir(cacheRoot(INTERNAL), "images"), "img_" + System.nanoTime() + ".jpg")

        @JvmStatic
        fun deleteFile(file: File?): Boolean = file?.delete() ?: false

        /**
         * Null gives false without touching the file system.
         */
        @JvmStatic
        fun deletePath(path: String?): Boolean = path != null && File(path).delete()

        /** Unpacks [zip] into [dir] and returns the names of the unpacked entries; [deleteZip] removes the archive after. */
        @JvmStatic
        fun unzip(dir: File, zip: File, deleteZip: Boolean): List<String> {
            val names = ArrayList<String>()
            // Writes entries in archive order; the returned names list files only, not folders.
            java.util.zip.ZipInputStream(zip.inputStream()).use { input ->
                var entry = input.nextEntry
                while (entry != null) {
                    val out = File(dir, entry.name)
                    // Resolves each entry against dir and stops with an IOException when it lands
                    // outside dir. Files already written stay, and the archive is then not
                    // deleted.
                    if (out.canonicalPath != dir.canonicalPath && !out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                        throw java.io.IOException("Entry outside the folder: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { input.copyTo(it) }
                        names.add(entry.name)
                    }
                    entry = input.nextEntry
                }
            }
            // The archive is deleted only after every entry has been unpacked.
            if (deleteZip) {
                zip.delete()
            }
            return names
        }
    }
}
