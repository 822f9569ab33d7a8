/*
 * Seeds the stub server's messages and attachments directly, then checks the engine's attachment
 * history and its delete commands. Each test starts the server itself, creates the App only after
 * that, and stops the server in finally, so a failing assertion still stops it. The history test
 * pages dialog 101's photos two at a time, newest first. The delete test checks that a deleted
 * video and photo disappear from the server's state.
 */
package com.vk.im.engine.commands.messages

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.videos.VideoDeleteCmd
import com.vk.im.engine.i.f.DeletePhotoCmd
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A dialog's attachment history through the engine the App creates, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DialogGetAttachHistoryTest {

    /**
     * Builds the attachments JSON of one item: attach("photo", 1) gives
     * [{"type":"photo","photo":{"id":1,"owner_id":100}}].
     */
    private fun attach(type: String, id: Int) = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("type", type)
            add(type, JsonObject().apply { addProperty("id", id); addProperty("owner_id", 100) })
        })
    }

    @Test
    fun photosOfADialogComeNewestFirstPageByPage() {
        val server = ApiStandIn.start()
        try {
            RuntimeEnvironment.getApplication()
            val st = server.state
            // Dialog 101 gets photos 1, 3 and 4 at rising times, with a doc in between. Photo 5
            // lies in dialog 102, so the history must skip both the doc and the other dialog.
            val m1 = st.addMessage(100, 101, "one", 1765540000, 0, attach("photo", 1))
            st.addMessage(101, 100, "doc", 1765540010, 0, attach("doc", 2))
            st.addMessage(102, 100, "other dialog", 1765540015, 0, attach("photo", 5))
            val m3 = st.addMessage(101, 100, "three", 1765540020, 0, attach("photo", 3))
            val m4 = st.addMessage(100, 101, "four", 1765540030, 0, attach("photo", 4))
            val engine = ImEngineHolder.getInstance()

            // A null start with a count of 2 gives the newest page: photo 4 of m4, then photo 3 of
            // m3.
            val first = engine.submit(this, DialogGetAttachHistoryCmd(101, MediaType.PHOTO, null, 2))
            assertEquals(listOf(m4.id to 4, m3.id to 3), first.attaches.map { it.msgVkId to (it.attach as AttachImage).id })
            // nextFrom from the first page continues after m3, leaving only m1's photo; with
            // nothing left after it, nextFrom is null.
            val second = engine.submit(this, DialogGetAttachHistoryCmd(101, MediaType.PHOTO, first.nextFrom, 2))
            assertEquals(listOf(m1.id to 1), second.attaches.map { it.msgVkId to (it.attach as AttachImage).id })
            assertNull(second.nextFrom)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aVideoAndAPhotoFromTheHistoryAreDeleted() {
        val server = ApiStandIn.start()
        try {
            RuntimeEnvironment.getApplication()
            // Seeds the server's added-video set with the key 100:101_2; VideoDeleteCmd(2, 101)
            // must return true and remove it.
            server.state.addedVideos.add("100:101_2")
            assertTrue(ImEngineHolder.getInstance().submit(this, VideoDeleteCmd(2, 101)))
            assertFalse("100:101_2" in server.state.addedVideos)
            // A photo of the user's is deleted; one the server does not have is its error.
            server.state.attachments["photo100_77"] = JsonObject()
            // Deleting photo 77 of owner 100 removes photo100_77 from the server's attachments.
            ImEngineHolder.getInstance().submit(this, DeletePhotoCmd(100, 77))
            assertFalse("photo100_77" in server.state.attachments)
            // The second delete finds nothing on the server, and submit rethrows the failure.
            assertTrue(runCatching { ImEngineHolder.getInstance().submit(this, DeletePhotoCmd(100, 77)) }.isFailure)
        } finally {
            server.stop()
        }
    }
}
