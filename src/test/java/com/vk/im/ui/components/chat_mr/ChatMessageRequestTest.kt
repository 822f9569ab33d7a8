/*
 * Opens an invitation chat in the full app and accepts its message request, checking in order that
 * the banner appears, that tapping the inviter opens a profile page, and that accepting hides the
 * banner. Accepting must also mark the dialog ACCEPTED in the engine's cache and set the server's
 * request record to 2. The screen fills in asynchronously, so awaitShown polls the main looper in
 * 100 ms steps for up to 30 seconds. Teardown stops the server and then deletes the chat from
 * storage.
 */
package com.vk.im.ui.components.chat_mr

import android.net.Uri
import android.view.View
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import com.vk.im.engine.runInEngine
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A chat that the user is invited to (the stand-in's "Book club") opens with its request banner; accepting takes the banner away and tells the server. */
@RunWith(RobolectricTestRunner::class)
class ChatMessageRequestTest {
    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the holder's current engine instance.
     */
    private val engine get() = ImEngineHolder.getInstance()

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    /** The accepted invitation would join the dialogs list of the tests after this one: its chat goes from storage. */
    @After
    fun stop() {
        ApiStandIn.stop(server)
        runInEngine { it.storageManager.dialogsStorage.entryStorageManager.delete(CHAT) }
    }

    /** Whether the view [id] under [root] comes to be [shown] (or not) within 30 s. */
    private fun awaitShown(root: () -> View?, id: Int, shown: Boolean): Boolean {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // Compares the visible state with the wanted one, so the same loop waits for a view to
            // appear or to disappear; a missing root or view counts as not shown.
            if ((root()?.findViewById<View>(id)?.isShown == true) == shown) return true
        }
        return false
    }

    @Test
    fun acceptingAChatInvitationHidesItsBannerAndTellsTheServer() {
        val activity = ApiStandIn.launch()
        ImUiModuleHolder.get().navigation.openChatById(activity, CHAT)
        val fragment = { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) }
        ShadowLooper.idleMainLooper()
        assertTrue(fragment() is ChatFragment)
        assertTrue("the banner shows", awaitShown({ fragment()?.view }, R.id.msg_request_accept, true))
        // A tap on the inviter (the chat's admin, Oleg) opens his page; the accept comes later than the double-tap lock.
        activity.window.decorView.run {
            // Gives the window a 1080x1920 size and a layout before the clicks that follow.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        fragment()!!.requireView().findViewById<View>(R.id.inviter_info).performClick()
        // The click's result is read from the activity shadow's record of started intents; its
        // data must be the inviter's page.
        assertEquals(Uri.parse("https://vk.com/id102"), shadowOf(activity).nextStartedActivity.data)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        fragment()!!.requireView().findViewById<View>(R.id.msg_request_accept).performClick()
        assertTrue("the banner is gone", awaitShown({ fragment()?.view }, R.id.msg_request_accept, false))
        // Source.CACHE reads stored state only, so this proves the local update and not a fresh
        // server fetch.
        val status = engine.submit(this, DialogsGetByIdCmd(CHAT, Source.CACHE)).cached.get(CHAT)!!.msgRequestStatus
        assertEquals(MsgRequestStatus.ACCEPTED, status)
        val deadline = System.currentTimeMillis() + 30_000
        // The server's record is keyed by user id and peer id; it is polled for up to 30 s because
        // it may change after the banner is already gone.
        while (server.state.messageRequests["100:$CHAT"] != 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, server.state.messageRequests["100:$CHAT"])
    }

    private companion object {
        /**
         * Peer id of the chat the user is invited to; stop deletes it again.
         */
        const val CHAT = 2000000001
    }
}
