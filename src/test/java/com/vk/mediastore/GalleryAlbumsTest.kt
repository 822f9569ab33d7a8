/*
 * Checks how MediaStoreController groups device media into albums, using fixed rows from a content
 * provider registered under the media authority. load registers the provider and asks the
 * controller for albums of a given type, with a combined album named All. It then polls the main
 * looper until the callback fires. The assertions pin the album order, which files are skipped,
 * newest-first order inside an album, the cover, the camera flag, and that the controller keeps
 * the last loaded list.
 */
package com.vk.mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryAlbumsTest {

    /** The device's media store: a camera shot, two screenshots, a clip and a file that isn't a video. */
    class MediaProvider : ContentProvider() {
        // the camera's folder as the controller took it when its class was loaded (an earlier test's storage, in a full run)
        private val camera = (MediaStoreController::class.java.getDeclaredField("cameraPath").apply { isAccessible = true }.get(null) as String).trimEnd('/')

        /**
         * Image queries get three photos and every other query gets the two video rows. Selection,
         * arguments and sort order are ignored, so any filtering or sorting seen in the albums is
         * done by the controller.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // Each row follows the caller's projection, filling a column from the map by name, or
            // with null when the map lacks it; a null projection throws here.
            fun row(values: Map<String, Any?>) = cursor.addRow(projection!!.map { values[it] })
            if (uri.pathSegments.contains("images")) {
                row(mapOf("_id" to 1, "bucket_id" to 10, "bucket_display_name" to "Screenshots", "_data" to "/sdcard/Pictures/s1.png", "date_modified" to 100L))
                // The path lies inside the controller's cameraPath, read by reflection above,
                // which is what makes bucket 20 the camera album.
                row(mapOf("_id" to 2, "bucket_id" to 20, "bucket_display_name" to "Camera", "_data" to "$camera/c1.jpg", "date_modified" to 300L))
                row(mapOf("_id" to 3, "bucket_id" to 10, "bucket_display_name" to "Screenshots", "_data" to "/sdcard/Pictures/s2.png", "date_modified" to 200L))
            } else {
                row(mapOf("_id" to 4, "bucket_id" to 10, "bucket_display_name" to "Screenshots", "_data" to "/sdcard/Pictures/v.mp4", "duration" to 5000L, "date_modified" to 400L))
                // Same bucket and duration as the mp4 row, but the test expects this .mkv file to
                // be dropped.
                row(mapOf("_id" to 5, "bucket_id" to 10, "bucket_display_name" to "Screenshots", "_data" to "/sdcard/Pictures/v.mkv", "duration" to 5000L, "date_modified" to 500L))
            }
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun load(type: Int): List<AlbumEntry> {
        // Setting up the provider again on every call lets load run twice in one test.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        var albums: List<AlbumEntry>? = null
        MediaStorage.getController().loadAlbums(type, "All", MediaStoreController.AlbumsCallback { albums = it })
        // Polls for up to 30 seconds, sleeping and idling the main looper so a callback delivered
        // there can run; on timeout albums stays null and the !! fails.
        val until = System.currentTimeMillis() + 30000
        while (albums == null && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return albums!!
    }

    @Test
    fun listsTheGalleryAlbums() {
        val albums = load(111)
        // the combined album first, then the camera's, then the others in the order first seen
        assertEquals(listOf("All", "Camera", "Screenshots"), albums.map { it.bucketName })
        // the .mkv file is not taken; newest first, the first entry is the cover
        assertEquals(4, albums[0].entryCount)
        // Sorted by date_modified descending: dates 400, 300, 200, 100 give ids 4, 2, 3, 1.
        assertEquals(listOf(4, 2, 3, 1), albums[0].bucketEntries.map { it.id })
        // The Screenshots cover is its newest file, the mp4 with date 400.
        assertEquals(4, albums[2].coverEntry.id)
        assertTrue(albums[1].isCameraBucket)
        // The controller must keep the list it just delivered for type 111.
        assertEquals(albums, MediaStorage.getController().getAlbums(111))

        // image albums leave the videos out
        val images = load(222)
        assertEquals(3, images[0].entryCount)
        // With videos left out, Screenshots holds only ids 3 (date 200) and 1 (date 100).
        assertEquals(listOf(3, 1), images[2].bucketEntries.map { it.id })
    }
}
