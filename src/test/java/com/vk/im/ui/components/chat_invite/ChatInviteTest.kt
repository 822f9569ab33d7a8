/*
 * Robolectric test of opening a chat's invite link in the app, against a StubServer. The server's
 * chat state gets an invite_link, and the link is opened through ImBridge's links. The test waits
 * for ChatInviteFragment to show the chat's title, then clicks join. It then waits for a
 * ChatFragment whose arguments name the chat, and checks on the server that the chat's members now
 * include 100. Teardown stops the server, then deletes the chat's stored entry and members through
 * an engine command.
 */
package com.vk.im.ui.components.chat_invite

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonPrimitive
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.ChatInviteFragment
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chat's invite link opened in the app: the chat's preview, and "join" makes the user a member and opens the chat. */
@RunWith(RobolectricTestRunner::class)
class ChatInviteTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        ApiStandIn.stop(server)
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.dialogsStorage.entryStorageManager.delete(BOOK_CLUB)
                env.storageManager.dialogsStorage.entryStorageManager.setMembers(BOOK_CLUB, DialogMembersList())
            }
        })
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)

    /**
     * Only each view's own visibility is checked, so a non-VISIBLE view hides its whole subtree.
     * Views that are not TextView or ViewGroup add nothing.
     */
    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anInviteLinkShowsTheChatAndJoinsIt() {
        // "Book club" (Ivan is not a member yet), its link as one of its members made it.
        server.state.chats[BOOK_CLUB]!!.add("invite_link", JsonPrimitive("https://vk.me/join/bookclub"))
        ImBridge.instance().links().openLink(activity, "https://vk.me/join/bookclub")
        // The wait ends only when the preview has loaded the chat's title, not as soon as the
        // fragment appears.
        ApiStandIn.idleUntil { current() is ChatInviteFragment && "Book club" in texts(current()?.view) }
        assertTrue(texts(current()?.view).toString(), "Book club" in texts(current()?.view))

        current()!!.requireView().findViewById<View>(R.id.vkim_join_btn).performClick()
        // Waiting on the DIALOG_ID argument makes sure the opened chat is this one, not just any
        // ChatFragment.
        ApiStandIn.idleUntil { (current() as? ChatFragment)?.arguments?.getInt(NavigatorKeys.DIALOG_ID) == BOOK_CLUB }
        // Joining is checked on the server side: the chat's members array now holds 100.
        assertTrue(server.state.chats[BOOK_CLUB]!!.getAsJsonArray("members").contains(JsonPrimitive(100)))
        assertTrue(current() is ChatFragment)
    }

    private companion object {
        const val BOOK_CLUB = 2000000001
    }
}
