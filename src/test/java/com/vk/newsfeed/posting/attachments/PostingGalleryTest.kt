/*
 * Checks the composer's gallery picker end to end. A test-only MediaProvider is registered under
 * the MediaStore authority and answers media queries with rows for files the test wrote into the
 * cache directory. start writes two 64-byte photo files, fills MediaProvider.files, clears videos,
 * registers the provider and grants read permissions; the video test adds its own files before the
 * activity is built. Each test opens the composer through PostingFragmentBuilder, reaches
 * PostingAttachGalleryFragment, picks cells by their number corner and returns with done. It then
 * sends the post and reads the upload from the stub server's posts.
 */
package com.vk.newsfeed.posting.attachments

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.newsfeed.posting.PostingFragment
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.attachments.gallery.PostingAttachGalleryFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The composer's photo button opens the gallery, which lists the device's photos; the one picked is attached, uploaded and posted. */
@RunWith(RobolectricTestRunner::class)
class PostingGalleryTest {
    private lateinit var server: StubServer
    /**
     * The photo files written for this test, in the order the provider lists them.
     */
    private val photos = ArrayList<File>()

    /** The media store's images and videos: the files written by the test. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        // Only the external images and videos URIs get rows; any other URI gets an empty cursor
        // with the asked columns.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val video = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            if (uri != MediaStore.Images.Media.EXTERNAL_CONTENT_URI && !video) return cursor
            (if (video) videos else files).forEachIndexed { i, file ->
                // The videos are the newer files.
                val date = (if (video) 2000L else 1000L) - i
                // Every row sits in bucket 7, named Pictures, so all files form one album. _id is
                // the index plus one, so ids repeat between images and videos. Every row has
                // duration 5000.
                val row = mapOf("_id" to i + 1, "bucket_id" to 7, "bucket_display_name" to "Pictures", "_data" to file.path, "duration" to 5000L,
                    "datetaken" to date, "width" to 640, "height" to 480, "_size" to file.length(), "date_modified" to date)
                // Each asked column is read from the map, and a column the map lacks gets 0.
                cursor.addRow(projection!!.map { row[it] ?: 0 })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        // Writes are ignored: nothing is stored and the counts are zero.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        // The lists are static, so the test fills them and the instance Robolectric creates reads
        // them. They outlive a test, which is why start clears both.
        companion object {
            val files = ArrayList<File>()
            val videos = ArrayList<File>()
        }
    }

    @Before
    fun start() {
        server = ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        // Each file holds the bytes 0 to 63, enough for a nonzero _size.
        for (name in listOf("sea.jpg", "hills.jpg")) photos.add(File(app.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) })
        MediaProvider.files.clear()
        MediaProvider.files.addAll(photos)
        MediaProvider.videos.clear()
        // Registered under MediaStore.AUTHORITY so that content-resolver queries on the media URIs
        // reach this provider.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        // Both the older storage permission and the newer per-media ones are granted, so whichever
        // of them the app checks is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @After
    fun stop() {
        server.stop()
        PostingInteractor.getInstance().deleteDraft()
        PostingInteractor.release()
    }

    /** The titles of the composer's attachment rows. */
    private fun rows(attached: ViewGroup) = (0 until attached.childCount).map { ((attached.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() }

    @Test
    fun theGalleryListsTheDevicesPhotosAndAttachesThePick() {
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The composer is opened directly through its builder rather than from the feed.
        PostingFragmentBuilder.create().navigate(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The photo button is the view with id picture.
        activity.findViewById<View>(R.id.picture).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingAttachGalleryFragment }

        val grid = activity.findViewById<RecyclerView>(R.id.attach_gallery_list)
        // Three cells: the camera's and the two photos.
        idleUntil { grid.adapter!!.itemCount == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The camera's cell, then the photos of the first album (all of them), newest first.
        val cells = (1 until 3).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
        // Each cell's contentDescription holds its file's name.
        assertEquals(listOf("sea.jpg", "hills.jpg"), cells.map { it.contentDescription.toString() })

        // The number's corner picks the photo; the button hands the pick to the composer.
        ((cells[1] as ViewGroup).getChildAt(1) as TextView).performClick()
        // Done hands the picked cells back to the composer.
        activity.findViewById<View>(R.id.attach_gallery_done).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment }
        val composer = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment
        val attached = composer.requireView().findViewById<ViewGroup>(R.id.posting_attachments)
        // Its row reads what it is.
        assertEquals(listOf("Photo"), rows(attached))

        // Sent, the photo is uploaded to the wall and posted with the text.
        val posts = server.state.posts.size
        composer.requireView().findViewById<android.widget.EditText>(R.id.text).setText("From the hills")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        composer.requireView().findViewById<View>(R.id.close_sharing_choose).performClick()
        // The wait is on the server's post count rather than the composer closing, because only
        // the count shows that the upload and post arrived.
        idleUntil { server.state.posts.size > posts }
        val photo = server.state.posts.last().getAsJsonArray("attachments").single().asJsonObject.getAsJsonObject("photo")
        // The owner and album the stub server gives a wall photo upload.
        assertEquals(100, photo.get("owner_id").asInt)
        assertEquals(-7, photo.get("album_id").asInt)
    }

    /** The more menu's Video opens the gallery with the device's videos; the two picked are attached, uploaded (video.save) and posted. */
    @Test
    fun theMoreMenusVideoAttachesTheVideosPicked() {
        val app = RuntimeEnvironment.getApplication()
        // Videos are added before the activity exists, so the gallery's first query already sees
        // them; each holds 96 bytes.
        for (name in listOf("beach.mp4", "party.mp4")) MediaProvider.videos.add(File(app.cacheDir, name).apply { writeBytes(ByteArray(96) { it.toByte() }) })
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PostingFragmentBuilder.create().navigate(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The music button opens the more menu popup.
        activity.findViewById<View>(R.id.music).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the view tree depth-first, parent before children.
        fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)
        // Taps the first shown TextView in the latest popup that reads the picker_video string;
        // first throws if none does.
        shadowOf(app).latestPopupWindow.contentView.all().first { it is TextView && it.isShown && it.text.toString() == app.getString(R.string.picker_video) }.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingAttachGalleryFragment }

        // The camera's cell, then the videos (newest first) and the photos.
        val grid = activity.findViewById<RecyclerView>(R.id.attach_gallery_list)
        // Five cells: the camera's, two videos and two photos, in date order 2000, 1999, 1000,
        // 999.
        idleUntil { grid.adapter!!.itemCount == 5 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Positions 1 to 4 skip the camera's cell at position 0.
        val cells = (1 until 5).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("beach.mp4", "party.mp4", "sea.jpg", "hills.jpg"), cells.map { it.contentDescription.toString() })
        ((cells[0] as ViewGroup).getChildAt(1) as TextView).performClick()
        ((cells[1] as ViewGroup).getChildAt(1) as TextView).performClick()
        activity.findViewById<View>(R.id.attach_gallery_done).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment }
        val composer = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment
        // Each attachment row reads Video.
        assertEquals(listOf("Video", "Video"), rows(composer.requireView().findViewById(R.id.posting_attachments)))

        val posts = server.state.posts.size
        composer.requireView().findViewById<android.widget.EditText>(R.id.text).setText("Our holiday")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        composer.requireView().findViewById<View>(R.id.close_sharing_choose).performClick()
        idleUntil { server.state.posts.size > posts }
        val attached = server.state.posts.last().getAsJsonArray("attachments").map { it.asJsonObject }
        // Both attachments are sent as video, in the order they were picked.
        assertEquals(listOf("video", "video"), attached.map { it.get("type").asString })
        assertEquals(100, attached[0].getAsJsonObject("video").get("owner_id").asInt)
    }
}
