/*
 * Drives a chat opened on dialog 101 inside MainActivity under Robolectric, against a StubServer
 * that is started before each test and stopped after it. Each test clicks or long-presses message
 * bubbles, then acts on what the chat header and the dialogs show. It checks both the screen and
 * the server's recorded state. The helpers idle the main looper, poll for a condition with
 * waitFor, and walk the laid-out view tree with views and findText. The polling lets work that
 * finishes later on the main looper land before each assertion.
 */
package com.vk.im.ui.components.dialog_header

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.ChatFragmentBuilder
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chat header's actions over selected messages: a tap selects a message, the header offers copy and delete. */
@RunWith(RobolectricTestRunner::class)
class DialogHeaderActionsTest {
    /**
     * Set in start before each test and handed to ApiStandIn.stop after it; the tests read its
     * state to see what the app sent.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    /**
     * Both are new for each test: the server is started first, then the activity is launched.
     */
    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        // The storage cleanup is submitted as an engine command owned by this test. It removes the
        // stored messages, dialog 101's entry and the stored history, so nothing of this test's
        // chat stays stored for a later one.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                env.storageManager.dialogsStorage.entryStorageManager.delete(101)
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        ApiStandIn.stop(server)
    }

    @Test
    fun aSelectedMessageIsCopiedFromTheHeaderAndAnotherDeleted() {
        // The chat is opened by peer id. waitFor then polls until the fragment in fragment_wrapper
        // is a ChatFragment whose DIALOG_ID argument is 101, and returns its view, so a fragment
        // still showing something else is never taken.
        ChatFragmentBuilder().setPeerIdChecked(101).open(activity)
        val chat = waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 101 }?.view
        }
        val header = chat.findViewById<ViewGroup>(R.id.vkim_chat_header)

        // A plain click on a bubble starts the selection; the header then holds a Toolbar whose
        // title is the count of selected messages, here "1".
        waitFor { findText(chat, "Hi! Are you coming tonight?") }.performClick()
        val toolbar = waitFor { views(header).filterIsInstance<Toolbar>().firstOrNull { it.title?.toString() == "1" } }
        assertTrue(toolbar.menu.findItem(R.id.action_copy).isVisible)
        // The copy action is invoked through the menu rather than a click on its view; idle runs
        // the queued work before the clipboard is read.
        toolbar.menu.performIdentifierAction(R.id.action_copy, 0)
        idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hi! Are you coming tonight?", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The selection is over: the header shows the chat's name again.
        waitFor { header.findViewById<TextView>(R.id.vkim_chat_title).takeIf { it.isShown } }

        // The server's record of the user's own message is looked up first, so its id can be
        // matched in the server's hidden set after the deletion.
        val own = server.state.messages.first { it.text == "Yes, at seven." }
        waitFor { findText(chat, "Yes, at seven.") }.performClick()
        waitFor { views(header).filterIsInstance<Toolbar>().firstOrNull { it.title?.toString() == "1" } }
            .menu.performIdentifierAction(R.id.action_delete, 0)
        // Delete asks for confirmation; the positive button of the latest AlertDialog confirms it.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The deletion shows on the server as the key "100:" followed by the message id. The
        // second wait turns false into null with takeIf, because waitFor only stops on a non-null
        // result.
        waitFor { server.state.hidden.takeIf { "100:${own.id}" in it } }
        waitFor { (findText(chat, "Yes, at seven.") == null).takeIf { it } }
    }

    @Test
    fun editingTheUsersMessageShowsTheHeadersEditingFaceUntilItIsSaved() {
        ChatFragmentBuilder().setPeerIdChecked(101).open(activity)
        val chat = waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 101 }?.view
        }
        val header = chat.findViewById<ViewGroup>(R.id.vkim_chat_header)
        val own = server.state.messages.first { it.text == "Yes, at seven." }
        // A long press opens the message's actions as an AlertDialog list; the Edit entry is found
        // by its string, not by its position, and clicked.
        waitFor { findText(chat, "Yes, at seven.") }.performLongClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == activity.getString(R.string.vkim_msg_action_edit) }
        list.performItemClick(list, index, index.toLong())
        // Editing shows in the header as a Toolbar titled with the editing string, and the
        // composer is filled with the message's current text.
        waitFor { views(header).filterIsInstance<Toolbar>().firstOrNull { it.title?.toString() == activity.getString(R.string.vkim_msg_header_editing) } }
        val input = chat.findViewById<EditText>(R.id.vkim_msg_send_text)
        assertEquals("Yes, at seven.", input.text.toString())

        // Sending the changed text saves the edit. The server's copy of the message, looked up by
        // id under the state's lock, must get the new text, and the header must then show the
        // chat's title again.
        input.setText("Yes, at eight.")
        chat.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        waitFor { synchronized(server.state) { server.state.messages.first { it.id == own.id }.takeIf { it.text == "Yes, at eight." } } }
        waitFor { header.findViewById<TextView>(R.id.vkim_chat_title).takeIf { it.isShown } }
    }

    /**
     * Runs the tasks queued on the main looper up to now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Tries block up to 1200 times, idling the main looper before each try and sleeping 25 ms
     * after each null. That makes at most about 30 s of sleep (1200 × 25 ms) plus the idling time.
     * The first non-null result is returned; otherwise the test fails with an AssertionError.
     */
    private fun <T> waitFor(block: () -> T?): T {
        repeat(1200) {
            idle()
            block()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("not reached in time")
    }

    /**
     * Returns the first visible TextView whose whole text equals text; EditText is skipped, so the
     * composer's content can never match a bubble.
     */
    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

    /**
     * Measures and lays the view out at exactly 720x2000, so the lists inside have rows for that
     * area. It then collects the view and its descendants depth-first, leaving out every branch
     * whose visibility isn't VISIBLE.
     */
    private fun views(view: View): List<View> {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 2000)
        val out = ArrayList<View>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return out
    }
}
