/*
 * Wraps java.io file operations for the logger and turns most failures into null or false results
 * instead of exceptions; writeBytes is the exception, letting its errors propagate. Writes go
 * through openStream and writeToStream, or writeToFile in one appending call. zipFiles packs
 * selected files into one archive and deletes the output whenever the result would be empty or
 * broken. delete sends directories to deleteRecursively, and resetFile deletes a file and then
 * rebuilds it through createFile.
 */
package com.vk.log.b

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DefaultFileManager : FileManager {
    /**
     * Any failure to open yields null, so callers must check the result before writing.
     */
    override fun openStream(file: File, append: Boolean): FileOutputStream? {
        val stream = try {
            FileOutputStream(file, append)
        } catch (throwable: Throwable) {
            null
        }
        return stream
    }

    override fun close(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Unlike the other writers this lets exceptions escape; use still closes the stream on
     * failure.
     */
    fun writeBytes(file: File, bytes: ByteArray, append: Boolean) {
        FileOutputStream(file, append).use { it.write(bytes) }
    }

    /**
     * A null stream does nothing; if the UTF-8 write throws, the method returns without flushing.
     */
    override fun writeToStream(stream: OutputStream?, text: String) {
        if (stream != null)
            try {
                stream.write(text.toByteArray(Charset.forName("UTF-8")))
            } catch (throwable: Throwable) {
                return
            }

        if (stream != null)
            try {
                stream.flush()
            } catch (throwable: Throwable) {

            }
    }

    /**
     * Appends the builder's text (Kotlin's default UTF-8) and ignores any error, so a failed write
     * is silently lost.
     */
    override fun writeToFile(builder: StringBuilder?, file: File) {
        if (builder != null)
            try {
                writeBytes(file, builder.toString().toByteArray(), true)
            } catch (throwable: Throwable) {

            }
    }

    /**
     * Creates missing parent directories first; returns createNewFile's result, so an existing
     * file gives false, as does any thrown error.
     */
    override fun createFile(file: File?): Boolean {
        if (file != null)
            try {
                val parentFile = file.parentFile
                if (!parentFile.exists())
                    parentFile.mkdirs()

                return file.createNewFile()
            } catch (throwable: Throwable) {
                return false
            }
        return false
    }

    override fun zipFiles(rootPath: String, zipInputFiles: List<File>, zipOutputFile: File?): Boolean {

        if (zipInputFiles.isNotEmpty() && zipOutputFile != null) {
            var fosDest: FileOutputStream? = null
            var zos: ZipOutputStream? = null
            try {

                val buffer = ByteArray(1024)

                for (file in zipInputFiles) {
                    // Skips missing paths, directories and files shorter than 4 bytes.
                    if (!file.exists() || !file.isFile) continue
                    if (file.length() < 4) continue

                    // The archive is opened only when the first qualifying file is found, so no
                    // output is created if none qualifies.
                    if (fosDest == null) {
                        fosDest = FileOutputStream(zipOutputFile)
                        zos = ZipOutputStream(fosDest)
                    }
                    if (zos == null) continue

                    val ins: FileInputStream
                    ins = FileInputStream(file.absolutePath)
                    // The entry name drops the first rootPath.length characters, e.g. rootPath
                    // "/logs" and file "/logs/a.txt" give "/a.txt"; a path shorter than rootPath
                    // throws and takes the catch branch.
                    zos.putNextEntry(ZipEntry(file.absolutePath.substring(rootPath.length)))
                    var length = ins.read(buffer)
                    while (length > 0) {
                        zos.write(buffer, 0, length)
                        length = ins.read(buffer)
                    }
                    zos.closeEntry()
                    ins.close()
                }
                // When nothing qualified the output was never opened, so its length reads 0 and
                // false is returned.
                if (zipOutputFile.length() == 0L) {
                    delete(zipOutputFile)
                    return false
                }
                return true
            } catch (e: Exception) {
                delete(zipOutputFile)
                return false
            } finally {
                close(zos)
                close(fosDest)
            }
        } else {
            // An empty input list or null output also removes any existing output file.
            delete(zipOutputFile)
            return false
        }

    }

    /**
     * Returns false for null or missing files.
     */
    override fun delete(file: File?): Boolean {
        return if (file != null && file.exists()) {
            if (file.isDirectory) {
                deleteRecursively(file)
            } else {
                file.delete()
            }
        } else {
            return false
        }
    }

    override fun resetFile(file: File?): Boolean {
        return if (file != null)
            try {
                if (file.exists()) file.delete()
                createFile(file)
            } catch (throwable: Throwable) {
                false
            }
        else false
    }

    /**
     * Children are deleted depth-first and their results ignored; the return value is only the
     * root's delete, which fails if any child remained.
     */
    fun deleteRecursively(root: File): Boolean {
        if (root.exists()) {
            val files = root.listFiles()
            if (files != null)
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        deleteRecursively(files[i])
                    } else {
                        files[i].delete()
                    }
                }
        }
        return root.delete()
    }

    override fun exists(file: File): Boolean = file.exists()

    /**
     * True when the directory already exists or mkdirs creates it.
     */
    override fun ensureDirectory(dir: File): Boolean = dir.isDirectory || dir.mkdirs()
}
