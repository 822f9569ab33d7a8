/*
 * Drives the full app under Robolectric against a StubServer to check a group chat's invite link.
 * Setup starts the server and a MainActivity. The test goes from the chat's settings to the link
 * screen, reads the link, copies it, then resets it through a confirmation dialog. Each check
 * compares what the screen shows with the server's recorded invite_link for HIKING. Teardown runs
 * an engine command that deletes HIKING from storage and empties its member list before stopping
 * the server, so later tests do not start with this chat cached.
 */
package com.vk.im.ui.components.chat_invite

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatMakeLinkFragment
import com.vk.im.ui.fragments.ChatSettingsFragment
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A group chat's invite link, opened from the chat's settings: shown, copied, and reset by the chat's owner. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class ChatMakeLinkTest {
    /**
     * Recreated for each test; its state is what the assertions compare the screen against.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.dialogsStorage.entryStorageManager.delete(HIKING)
                env.storageManager.dialogsStorage.entryStorageManager.setMembers(HIKING, DialogMembersList())
            }
        })
        server.stop()
    }

    /**
     * Always re-reads the main container, so after each navigation it returns the new screen, or
     * null before any fragment is added.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)

    /**
     * Stays null until the link view exists and is VISIBLE, so a hidden or still-loading
     * placeholder is never read as the link.
     */
    private fun shownLink(): String? = (current() as? ChatMakeLinkFragment)?.view
        ?.findViewById<TextView>(R.id.vkim_chat_link)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun theSettingsOpenTheChatsInviteLinkWhichIsCopiedAndReset() {
        ImUiModuleHolder.get().navigation.openDialogInfo(activity, DialogExt(HIKING))
        // The settings row is clicked only after it is shown; clicking earlier would find no bound
        // view.
        ApiStandIn.idleUntil { (current() as? ChatSettingsFragment)?.view?.findViewById<View>(R.id.link)?.isShown == true }
        current()!!.requireView().findViewById<View>(R.id.link).performClick()
        ApiStandIn.idleUntil { !shownLink().isNullOrEmpty() }
        val link = shownLink()!!
        // The screen must show exactly the link the server holds, not one built on the client.
        assertEquals(server.state.chats[HIKING]!!.get("invite_link").asString, link)
        assertTrue(link, link.startsWith("https://vk.me/join/"))

        current()!!.requireView().findViewById<View>(R.id.vkim_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The owner resets it (asked first): a new link, the one the server now gives.
        current()!!.requireView().findViewById<View>(R.id.vkim_link_invalidate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a different non-null link, not just any link, because the old one stays on
        // screen until the reset's reply arrives.
        ApiStandIn.idleUntil { shownLink() != null && shownLink() != link }
        assertNotEquals(link, shownLink())
        assertEquals(server.state.chats[HIKING]!!.get("invite_link").asString, shownLink())
    }

    private companion object {
        /**
         * The group chat's peer id; stop deletes the same id from storage.
         */
        const val HIKING = 2000000002
    }
}
