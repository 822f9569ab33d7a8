/*
 * Opens the group chat HIKING in MainActivity against a StubServer and checks what its message
 * list shows and what its buttons send. Each test starts the server and launches the activity in
 * start. stop clears the engine's message and history storage and deletes HIKING's dialog entry
 * before stopping the server, so cached chat state does not reach the next test. Views are found
 * by laying the chat out at a fixed size and collecting the visible TextViews. waitFor repeats a
 * lookup through ApiStandIn.idleUntil until it returns non-null.
 */
package com.vk.im.ui.fragments

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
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

/**
 * The group chat "Hiking" (stub-data.json): Maria's story, a bot's message with its keyboard and one with its
 * cards show as their parts; a button in a message or on a card sends its text and payload as the user's message.
 */
@RunWith(RobolectricTestRunner::class)
class ChatStoryKeyboardCardsTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        // Runs the clean-up as an engine command through its storageManager, then stops the
        // server.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                env.storageManager.dialogsStorage.entryStorageManager.delete(HIKING)
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        ApiStandIn.stop(server)
    }

    @Test
    fun aStoryAKeyboardAndCardsShowAndTheirButtonsSend() {
        val chat = openChat()
        // Matched by prefix, since the story's line begins with this phrase and goes on.
        waitFor { texts(chat).firstOrNull { it.text.startsWith("Story from Maria") } }
        waitFor { findText(chat, "Lake trail") }
        waitFor { findText(chat, "Forest loop") }

        // The new message is whatever server.state.messages holds past this count, so messages
        // already in the server's state are skipped.
        val sent = server.state.messages.size
        (waitFor { findText(chat, "Along the river") }.parent as View).performClick()
        // Read under the state's lock, since the server's list can change while the test polls it.
        val msg = waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
        assertEquals("Along the river", msg.text)
        assertEquals("{\"way\": \"river\"}", msg.payload)
        assertEquals(HIKING, msg.toId)

        (waitFor { findText(chat, "Take the lake trail") }.parent as View).performClick()
        // The card button's message comes second after the count, hence drop(sent + 1).
        assertEquals("{\"trail\": 1}", waitFor { synchronized(server.state) { server.state.messages.drop(sent + 1).firstOrNull() } }.payload)
    }

    /** The cards' buttons (a default colour, on the light theme's white fill): their labels stand out of the fill. */
    @Test
    fun theCardsButtonsAreReadable() {
        val chat = openChat()
        for (label in listOf("Take the lake trail", "Take the forest loop")) {
            val text = waitFor { findText(chat, label) }
            // The fill is the default colour of the button background's ColorStateList; the !!
            // fails the test if the drawable has no colour set.
            val fill = ((text.parent as View).background as GradientDrawable).color!!.defaultColor
            // On failure the message shows both colours in hex; calculateContrast gives a ratio
            // from 1 for equal colours up to 21 for black on white.
            assertTrue("${Integer.toHexString(text.currentTextColor)} on ${Integer.toHexString(fill)}",
                ColorUtils.calculateContrast(text.currentTextColor, fill) >= 3.0)
        }
    }

    private fun openChat(): View {
        // An earlier fragment still in fragment_wrapper fails the DIALOG_ID check, so the wait
        // goes on until HIKING's ChatFragment has a view.
        ChatFragmentBuilder().setPeerIdChecked(HIKING).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == HIKING }
                ?.view
        }
    }

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        // Each run stores its value in result, so when the polling stops result holds the last
        // one; if that is still null the test fails.
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    private fun findText(view: View, text: String): TextView? = texts(view).firstOrNull { it.text.toString() == text }

    private fun texts(view: View): List<TextView> {
        // Measured and laid out at 720 by 6000 pixels before every search, so rows the list added
        // since the last pass get sizes and the tall height lets it bind rows far down.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 6000)
        return collect(view)
    }

    /**
     * Depth first in child order; a view that is not VISIBLE hides its whole subtree, and leaves
     * that are not text add nothing.
     */
    private fun collect(v: View): List<TextView> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { collect(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val HIKING = 2000000002
    }
}
