/*
 * Drives chats opened in MainActivity against a stub server that each test starts afresh, then
 * checks both the views and the server's recorded state (messages, pinned ids). start() starts the
 * server before launching the activity, and stop() clears the engine's stored messages and dialogs
 * before stopping the server. Each test acts on views or dialogs, then polls through waitFor until
 * a view or server change appears. findText and views lay out the tree before walking it, and
 * pickFromList and clickPositive act on whichever dialog was shown last.
 */
package com.vk.im.ui.fragments

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.core.view.StaticMapView
import com.vk.im.ui.views.sticker.ImStickerView
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.ui.R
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

/** The chat's extras opened from the app's activity against the server's stand-in: the pinned message, mentions, a bot's keyboard, the parts of messages (a place, a sticker, a comment, a podcast episode). */
@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest {

    /**
     * The chat's peer id, used both to open it and to delete its stored dialog in stop().
     */
    private val CHAT = 2000000004

    /**
     * Both set in start() before each test.
     */
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    /** The App's engine lives for the process: what the chats loaded goes, so other tests start from empty storage. */
    @After
    fun stop() {
        // Runs as a command inside the engine, so the storage is cleared on the engine's side:
        // messages, the dialog entries of 101, 102 and CHAT, and the histories.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                listOf(101, 102, CHAT).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        // Stopped only after the storage command has been submitted.
        ApiStandIn.stop(server)
    }

    @Test
    fun aPinnedMessageShowsOverTheListUntilUnpinned() {
        val chat = openChat(101)
        val bar = chat.findViewById<View>(R.id.pinned_msg_container)
        // Hidden at first, since the server holds no pinned message for this dialog.
        assertEquals(View.GONE, bar.visibility)

        val msg = waitFor { findText(chat, "Yes, at seven.") }
        // A long press opens the message's action list; "Pin" then asks for confirmation.
        msg.performLongClick()
        pickFromList("Pin")
        clickPositive()
        waitFor { bar.takeIf { it.visibility == View.VISIBLE && findText(it, "Yes, at seven.") != null } }
        // The server's pinned map is keyed "user:peer" (100:101), and its value is the pinned
        // message's id.
        assertEquals("Yes, at seven.", server.state.messages.first { it.id == server.state.pinned["100:101"] }.text)

        // The bar's close asks, then unpins on the server and the bar goes.
        chat.findViewById<View>(R.id.content_hide).performClick()
        clickPositive()
        waitFor { bar.takeIf { it.visibility == View.GONE } }
        assertTrue(server.state.pinned.isEmpty())
    }

    @Test
    fun anAtAndANameInAChatPicksAMemberToMention() {
        val chat = openChat(CHAT)
        val input = chat.findViewById<EditText>(R.id.vkim_msg_send_text)
        input.text.append("@Ma")
        // Only the chat's members whose name starts so, and not the user: Maria, not Oleg.
        val row = waitFor { findText(chat, "Maria Sokolova")?.parent as? View }
        assertEquals(null, findText(chat, "Oleg Smirnov"))
        assertEquals("@maria", row.findViewById<TextView>(R.id.nickname).text.toString())
        row.performClick()
        idle()
        // Picking the row replaces "@Ma" with the full name and a trailing space.
        assertEquals("Maria Sokolova ", input.text.toString())
        input.text.append("bring the map")
        // Messages past this count are the ones this send adds; the list is read while holding
        // server.state's lock.
        val sent = server.state.messages.size
        chat.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        val msg = waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
        // The input shows the name alone, but the server gets the [id|name] mention form.
        assertEquals("[id101|Maria Sokolova] bring the map", msg.text)
        assertEquals(CHAT, msg.toId)
    }

    @Test
    fun aBotKeyboardButtonSendsItsTextAndPayload() {
        val chat = openChat(CHAT)
        val keyboard = chat.findViewById<View>(R.id.vkim_chat_bot_keyboard)
        val button = waitFor { findText(keyboard, "Count me in")?.parent as? View }
        val sent = server.state.messages.size
        button.performClick()
        val msg = waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull() } }
        assertEquals("Count me in", msg.text)
        // The button's payload reaches the server as the same JSON string.
        assertEquals("{\"vote\": \"yes\"}", msg.payload)
        // The sent text then shows in the chat's message list.
        waitFor { findText(chat.findViewById(R.id.vkim_chat_msg_list), "Count me in") }
    }

    @Test
    fun thePartsOfMessagesSentToTheUserShowInTheChat() {
        // Maria (101) sends the user (100) a place, a sticker, a comment on a post and a podcast episode.
        server.state.attachments["wall_reply102_7"] = JsonParser.parseString(
            """{"type": "wall_reply", "wall_reply": {"id": 7, "owner_id": 102, "post_id": 3, "text": "[id100|Ivan], nice photo!"}}""").asJsonObject
        // Each key is what sendAsMaria passes as "attachment", so the server returns this JSON for
        // that message.
        server.state.attachments["podcast-2_5"] = JsonParser.parseString(
            """{"type": "podcast", "podcast": {"id": 5, "owner_id": -2, "artist": "Music Club", "title": "Episode 1: Rivers"}}""").asJsonObject
        // A place is sent as lat/long arguments; the map view describes itself with the same two
        // numbers.
        sendAsMaria("lat" to "59.93", "long" to "30.31")
        sendAsMaria("sticker_id" to "42")
        sendAsMaria("attachment" to "wall_reply102_7")
        sendAsMaria("attachment" to "podcast-2_5")
        val chat = openChat(101)
        waitFor { views(chat).firstOrNull { it is StaticMapView && it.contentDescription == "59.93, 30.31" } }
        waitFor { views(chat).firstOrNull { it is ImStickerView && it.sticker?.id == 42 } }
        // The comment's mention shows as the name alone.
        waitFor { findText(chat, "Ivan, nice photo!") }
        waitFor { findText(chat, "Episode 1: Rivers") }
    }

    /**
     * Sends as Maria (token 101) to the user (peer 100), with each pair added as a string
     * argument.
     */
    private fun sendAsMaria(vararg args: Pair<String, String>) {
        val call = MethodCall.Builder().method("messages.send").args("peer_id", 100)
        args.forEach { call.args(it.first, it.second) }
        ApiManager { "stand-in-token-101" }.execute(call.build())
    }

    /**
     * The wait holds until the fragment shown is a ChatFragment for this dialog id, so a chat
     * still showing from before does not count.
     */
    private fun openChat(dialogId: Int): View {
        ChatFragmentBuilder().setPeerIdChecked(dialogId).open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    private fun pickFromList(item: String) {
        // The menu is laid out before the tap, as a user sees it first.
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        // Measured AT_MOST and laid out at its measured size, so the list view has built its rows.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, menu.measuredWidth, menu.measuredHeight)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Throws if no item's text equals [item].
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(list, index, index.toLong())
        idle()
    }

    private fun clickPositive() {
        // Waits for a shown AlertDialog that has a positive button, so a list dialog already
        // dismissed is not taken.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE) != null } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Runs the main looper's tasks that are due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> waitFor(block: () -> T?): T {
        var result: T? = null
        // The block's last non-null value is kept inside the predicate, so it is returned without
        // running the block again.
        ApiStandIn.idleUntil { block().also { result = it } != null }
        return result ?: throw AssertionError("not reached in time")
    }

    /**
     * Full-text equality; EditTexts are skipped, so typed input never counts as a shown message.
     */
    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

    private fun views(view: View): List<View> {
        // Laid out at 720×2000 on every call, so lists bind rows for the data that has arrived
        // since the last call.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 2000)
        val out = ArrayList<View>()
        fun collect(v: View) {
            // INVISIBLE and GONE views are skipped together with their children, so a hidden bar's
            // text is not found.
            if (v.visibility != View.VISIBLE) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return out
    }
}
