package com.vk.im.ui.fragments

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.forgetStoredDialogs
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.im.engine.i.i.ExpireAllUsersCmd
import com.vk.im.ui.R
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan
import com.vk.im.ui.views.msg.MsgPartTextView
import com.vk.im.ui.views.ReplyView
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The chat opened from the app's activity against the server's stand-in: its history, sending, reply and forward. */
@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = ApiStandIn.launch()
    }

    /** The App's engine lives for the process: what the chats loaded and sent goes, so other tests start from empty storage. */
    @After
    fun stop() {
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.msgsStorage.clear()
                listOf(101, 102, HIKING, CITY_NEWS).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
                env.storageManager.dialogsStorage.historyStorageManager.clear()
            }
        })
        ApiStandIn.stop(server)
    }

    @Test
    fun showsTheHistorySendsATypedMessageAndNoEmptyOne() {
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        waitFor { texts(chat).takeIf { "Hi! Are you coming tonight?" in it && "Yes, at seven." in it } }
        assertEquals("Maria Sokolova", chat.findViewById<TextView>(R.id.vkim_chat_title).text.toString())

        val input = chat.findViewById<EditText>(R.id.vkim_msg_send_text)
        val send = chat.findViewById<View>(R.id.vkim_msg_send_button)
        val sent = server.state.messages.size
        input.setText("   ")
        assertFalse(send.isEnabled)
        send.performClick()

        input.setText("See you there")
        send.performClick()
        assertEquals("", input.text.toString())
        waitFor { texts(chat).takeIf { "See you there" in it } }
        waitFor { synchronized(server.state) { server.state.messages.takeIf { it.size > sent } } }
        assertEquals(listOf("See you there"), server.state.messages.drop(sent).map { it.text })
    }

    /** City News' chat, a community's, takes the user's message as a user's chat does. */
    @Test
    fun aMessageToACommunitysChatIsSent() {
        val chat = openChat(CITY_NEWS, ChatFragmentBuilder().setPeerIdChecked(CITY_NEWS))
        waitFor { texts(chat).takeIf { "Your order is on its way." in it } }
        assertEquals("City News", chat.findViewById<TextView>(R.id.vkim_chat_title).text.toString())
        chat.findViewById<EditText>(R.id.vkim_msg_send_text).setText("Where is it now?")
        chat.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        waitFor { synchronized(server.state) { server.state.messages.lastOrNull()?.takeIf { it.toId == CITY_NEWS && it.text == "Where is it now?" } } }
        waitFor { texts(chat).takeIf { "Your order is on its way." in it && "Where is it now?" in it } }
    }

    @Test
    fun repliesToAMessageAndForwardsOne() {
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        pickAction(chat, "Hi! Are you coming tonight?", "Reply")
        assertEquals(
            activity.getString(R.string.vkim_msg_send_reply_to, "Hi! Are you coming tonight?"),
            chat.findViewById<TextView>(R.id.vkim_msg_send_quote_text).text.toString()
        )
        chat.findViewById<EditText>(R.id.vkim_msg_send_text).setText("Sure")
        chat.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        waitFor { replyViews(chat).takeIf { it.contains("Maria Sokolova / Hi! Are you coming tonight?") } }
        val reply = waitFor { synchronized(server.state) { server.state.messages.lastOrNull()?.takeIf { it.text == "Sure" } } }
        assertEquals("Hi! Are you coming tonight?", reply.reply.get("text").asString)

        // The forwarded messages come to the chat they are sent to in its arguments.
        val original = server.state.messages.first { it.text == "Yes, at seven." }
        val other = openChat(102, ChatFragmentBuilder().setPeerIdChecked(102).setMessageIds(listOf(original.id)))
        assertEquals(
            activity.resources.getQuantityString(R.plurals.vkim_msg_send_forward, 1, 1),
            other.findViewById<TextView>(R.id.vkim_msg_send_quote_text).text.toString()
        )
        other.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        val forward = waitFor { synchronized(server.state) { server.state.messages.lastOrNull()?.takeIf { it.toId == 102 } } }
        assertEquals("Yes, at seven.", forward.fwd.get(0).asJsonObject.get("text").asString)
        // A tap on the forwarded message opens it on its own.
        waitFor { findText(other, "Yes, at seven.") }.performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? MsgViewFragment }
    }

    /** A message forwarded from its menu goes to the chat picked in the list; the list closes on the pick, so Back comes to the first chat. */
    @Test
    fun aForwardPickedInTheListOpensThatChatAndBackReturnsToTheFirst() {
        // The Messages tab loads the server's dialogs, not what earlier tests stored; Maria's chat opens from it.
        forgetStoredDialogs()
        activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        fun pick(name: String) {
            val list = waitFor { (current() as? DialogsFragment)?.view?.findViewById<RecyclerView>(R.id.vkim_dialogs_list) }
            generateSequence<View>(waitFor { findText(list, name) }) { it.parent as? View }.first { it.parent === list }.performClick()
        }
        pick("Maria Sokolova")
        val chat = waitFor { (current() as? ChatFragment)?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 101 }?.view }
        pickAction(chat, "Yes, at seven.", activity.getString(R.string.vkim_msg_action_forward))
        pick("Oleg Smirnov")
        val other = waitFor { (current() as? ChatFragment)?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 102 }?.view }
        assertEquals(
            activity.resources.getQuantityString(R.plurals.vkim_msg_send_forward, 1, 1),
            other.findViewById<TextView>(R.id.vkim_msg_send_quote_text).text.toString()
        )
        activity.onBackPressed()
        waitFor { (current() as? ChatFragment)?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == 101 } }
    }

    /** Maria's and Oleg's messages, each forwarded from its chat into Hiking (Oleg's with a blank text), open on their own under their authors' names. */
    @Test
    fun aForwardedMessageOpensUnderItsAuthorsName() {
        for ((dialogId, text, author) in listOf(Triple(101, "Hi! Are you coming tonight?", "Maria Sokolova"), Triple(102, "I sent you the photos.", "Oleg Smirnov"))) {
            val chat = openChat(dialogId, ChatFragmentBuilder().setPeerIdChecked(dialogId))
            waitFor { findText(chat, text) }
            val original = server.state.messages.first { it.text == text }
            val hiking = openChat(HIKING, ChatFragmentBuilder().setPeerIdChecked(HIKING).setMessageIds(listOf(original.id)))
            waitFor { findText(hiking, "Which way do we go?") }
            // A blank text is left out: the forward goes alone.
            hiking.findViewById<EditText>(R.id.vkim_msg_send_text).setText(if (dialogId == 102) "  " else "")
            val sent = server.state.messages.size
            hiking.findViewById<View>(R.id.vkim_msg_send_button).performClick()
            assertEquals("", waitFor { synchronized(server.state) { server.state.messages.drop(sent).firstOrNull { it.toId == HIKING } } }.text)
            // The chat names the forwarded message's author; a tap opens it, its author named at once.
            waitFor { findText(hiking, author) }
            waitFor { findText(hiking, text) }.performClick()
            val view = waitFor { (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? MsgViewFragment)?.view }
            assertEquals(author, view.findViewById<TextView>(R.id.vkim_msg_view_author).text.toString())
            activity.onBackPressed()
        }
    }

    /** Under the real text metrics (NATIVE), as a tap finds its span by them. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aMessagesMentionsAndLinkShowAsSpansAndATapOpensTheLinkOrThePage() {
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        waitFor { findText(chat, "Yes, at seven.") }
        chat.findViewById<EditText>(R.id.vkim_msg_send_text).setText("Ask [id102|Oleg] at [club1|City News] about https://example.com/lake [club2|]")
        chat.findViewById<View>(R.id.vkim_msg_send_button).performClick()
        val shown = "Ask Oleg at City News about https://example.com/lake [club2|]"
        val spanned = (waitFor { findText(chat, shown) } as MsgPartTextView).text as Spanned
        assertEquals(listOf(102, -1), spanned.getSpans(0, spanned.length, MentionSpan::class.java).map { it.member.peerId })
        assertEquals("https://example.com/lake", spanned.getSpans(0, spanned.length, UrlSpan::class.java).single().url)

        // A tap on the link opens the link; on a mention, the page of the person or community (its address, as the feed's
        // mention opens it); a mention without a name is no mention, and a tap on it opens nothing.
        fun tap(word: String): Uri? {
            idle()
            val text = findText(chat, shown)!!
            val offset = text.text.indexOf(word)
            val line = text.layout.getLineForOffset(offset)
            val x = text.layout.getPrimaryHorizontal(offset) + text.totalPaddingLeft + 4
            val y = (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f + text.totalPaddingTop
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { text.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
            idle()
            return shadowOf(activity).nextStartedActivity?.data
        }
        assertEquals(Uri.parse("https://example.com/lake"), tap("example"))
        assertEquals(Uri.parse("https://vk.com/id102"), tap("Oleg"))
        assertEquals(Uri.parse("https://vk.com/club1"), tap("City"))
        assertEquals(null, tap("club2"))
    }

    /** Under the real text metrics (NATIVE): a finger's long press on a plain word of a message with mentions opens the message's menu; a tap on a mention, its page. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aLongPressBesideAMessagesMentionsOpensItsMenu() {
        server.state.addMessage(101, 100, "Meet [id102|Oleg Smirnov] at the [club2|Music Club] gig", 1765540000, 0, JsonArray())
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        val shown = "Meet Oleg Smirnov at the Music Club gig"
        waitFor { findText(chat, shown) }
        touch(shown, "gig", long = true)
        val menu = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertTrue("Reply" in (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() })
        menu.dismiss()
        idle()
        touch(shown, "Oleg", long = false)
        assertEquals(Uri.parse("https://vk.com/id102"), shadowOf(activity).nextStartedActivity?.data)
    }

    /** Under the real text metrics (NATIVE): a finger's long press on a link offers its actions (Copy puts it on the clipboard, Open opens it); on a mention, opens the page. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aLongPressOnALinkOffersItsActionsAndOnAMentionOpensThePage() {
        server.state.addMessage(101, 100, "Meet [id102|Oleg Smirnov] at the [club2|Music Club] gig", 1765540000, 0, JsonArray())
        server.state.addMessage(101, 100, "see https://example.com tonight", 1765540001, 0, JsonArray())
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        val link = "see https://example.com tonight"
        waitFor { findText(chat, link) }
        val options = listOf(activity.getString(R.string.vkim_msg_list_link_option_open), activity.getString(R.string.vkim_msg_list_link_option_copy))
        fun linkActions(): AlertDialog {
            touch(link, "https", long = true)
            return waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { d -> d.isShowing && (0 until d.listView.adapter.count).map { d.listView.adapter.getItem(it).toString() } == options } }
        }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        tapOption(linkActions(), options[1])
        assertEquals("https://example.com", waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString()?.takeIf { it == "https://example.com" } })
        // The long press opened nothing by itself.
        assertNull(shadowOf(activity).nextStartedActivity)
        tapOption(linkActions(), options[0])
        assertEquals(Uri.parse("https://example.com"), waitFor { shadowOf(activity).nextStartedActivity?.data })
        touch("Meet Oleg Smirnov at the Music Club gig", "Oleg", long = true)
        assertEquals(Uri.parse("https://vk.com/id102"), waitFor { shadowOf(activity).nextStartedActivity?.data })
        clipboard.clearPrimaryClip()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
    }

    /** Under the real text metrics (NATIVE): the menu that a finger's long press opens copies the text the bubble shows: a mention as its name; a plain text and a mention without a name as they are. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theMessageMenusCopyGivesTheTextTheBubbleShows() {
        server.state.addMessage(101, 100, "Meet [id102|Oleg Smirnov] at the [club2|Music Club] gig", 1765540000, 0, JsonArray())
        server.state.addMessage(101, 100, "Bring [club2|] too", 1765540060, 0, JsonArray())
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for ((shown, word) in listOf("Meet Oleg Smirnov at the Music Club gig" to "gig", "Hi! Are you coming tonight?" to "coming", "Bring [club2|] too" to "too")) {
            waitFor { findText(chat, shown) }
            clipboard.clearPrimaryClip()
            touch(shown, word, long = true)
            val menu = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            tapOption(menu, activity.getString(R.string.vkim_msg_action_copy))
            assertEquals(shown, waitFor { clipboard.primaryClip }.getItemAt(0).text.toString())
            waitFor { menu.takeIf { !it.isShowing } }
        }
        clipboard.clearPrimaryClip()
    }

    @Test
    fun theHeaderShowsWhetherThePersonIsOnline() {
        // Users that other tests left cached (their presence since changed) load anew from the server.
        ImEngineHolder.getInstance().submit(this, ExpireAllUsersCmd())
        val chat = openChat(102, ChatFragmentBuilder().setPeerIdChecked(102))
        assertEquals("Oleg Smirnov", waitFor { chat.findViewById<TextView>(R.id.vkim_chat_title).text.toString().takeIf { it == "Oleg Smirnov" } })
        val subtitle = chat.findViewById<TextView>(R.id.vkim_chat_subtitle)
        waitFor { subtitle.text.toString().takeIf { it == activity.getString(R.string.vkim_online) } }
    }

    @Test
    fun theHeaderTellsAFriendOnlineAndAnotherUserHisPhone() {
        // As a user: the Messages tab lists the dialogs (with their profiles), a tap on Oleg's row opens his chat.
        val tabs = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val list = waitFor { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list) }
        waitFor { views(activity.window.decorView).firstOrNull { it.parent === list && texts(it).contains("Oleg Smirnov") } }.performClick()
        val chat = waitFor { (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)?.view }
        waitFor { chat.findViewById<TextView>(R.id.vkim_chat_title).text.toString().takeIf { it == "Oleg Smirnov" } }
        val subtitle = chat.findViewById<TextView>(R.id.vkim_chat_subtitle)
        try {
            waitFor { subtitle.text.toString().takeIf { it == activity.getString(R.string.vkim_online) } }
        } catch (e: AssertionError) {
            throw AssertionError("subtitle: '${subtitle.text}'")
        }

        // Oleg is no friend of the user's any more: his chat, opened again, shows his phone.
        server.state.friends.remove("100:102")
        ImEngineHolder.getInstance().submit(this, ExpireAllUsersCmd())
        activity.onBackPressed()
        waitFor { (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) !is ChatFragment).takeIf { it } }
        val again = openChat(102, ChatFragmentBuilder().setPeerIdChecked(102)).findViewById<TextView>(R.id.vkim_chat_subtitle)
        try {
            waitFor { again.text.toString().takeIf { it == "+7 999 000 01 02" } }
        } catch (e: AssertionError) {
            throw AssertionError("subtitle: '${again.text}'")
        }
        // Users left cached with this test's friendship load anew in the next.
        ImEngineHolder.getInstance().submit(this, ExpireAllUsersCmd())
    }

    @Test
    fun theHeaderShowsWhoTypesWhileTheLongPollSaysSo() {
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        val subtitle = chat.findViewById<TextView>(R.id.vkim_chat_subtitle)
        waitFor { chat.findViewById<TextView>(R.id.vkim_chat_title).text.toString().takeIf { it == "Maria Sokolova" } }
        val started = ImEngineHolder.getInstance().observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()
        ImEngineHolder.getInstance().restartSync(ImBgSyncMode.FULL, "test")
        try {
            // The long poll's own init (a sync stopped before this one tells its end by the same event).
            waitFor { started.values().firstOrNull { it.changerTag == "TaskLpInit" } }
            // Maria (101) starts typing to the user (100); the long poll brings it to the header.
            val call = MethodCall.Builder().method("messages.setActivity")
            call.args("peer_id", 100)
            call.args("type", "typing")
            ApiManager { "stand-in-token-101" }.execute(call.build())
            waitFor { subtitle.text.toString().takeIf { it == activity.getString(R.string.vkim_typing_default) } }
        } finally {
            ImEngineHolder.getInstance().stopSyncWithReason("test over")
        }
    }

    @Test
    fun theEngineFollowsTheUpdatesOfTheMoneyRequestsOnScreen() {
        val chat = openChat(101, ChatFragmentBuilder().setPeerIdChecked(101))
        waitFor { findText(chat, "Yes, at seven.") }
        // A message of the chat gets a money request (the stand-in has none); the list shows it.
        val request = MoneyRequestChat(id = 7, ownerId = 101, toId = 101, hasTransfersFromMySelf = false)
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                val msg = env.storageManager.msgsStorage.getLatest(101) as MsgFromUser
                msg.attachList.add(AttachMoneyRequest(request))
                env.storageManager.msgsStorage.saveMessages(listOf(msg))
                env.postEvent(this, OnMsgUpdateEvent(null, 101, msg.localId))
            }
        })
        val queues = object : BaseImEngineCmd<Set<String>>() {
            override fun onExecute(env: ImEnvironment) = env.queueSyncManager.queueNames()
        }
        waitFor { views(chat); ImEngineHolder.getInstance().submit(this, queues).takeIf { "money_request_101_7_101" in it } }
    }

    private fun openChat(dialogId: Int, builder: ChatFragmentBuilder): View {
        builder.open(activity)
        return waitFor {
            (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
                ?.takeIf { it.arguments?.getInt(NavigatorKeys.DIALOG_ID) == dialogId }
                ?.view
        }
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)

    private fun pickAction(chat: View, text: String, action: String) {
        val msg = waitFor { findText(chat, text) }
        msg.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The menu is laid out and drawn before the tap, as a user sees it first.
        idle()
        val menu = dialog.window!!.decorView
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, menu.measuredWidth, menu.measuredHeight)
        menu.draw(Canvas(Bitmap.createBitmap(menu.width, menu.height, Bitmap.Config.ARGB_8888)))
        val list = dialog.listView
        val index = (0 until list.childCount).first { (list.getChildAt(it) as TextView).text.toString() == action }
        list.performItemClick(list, index, index.toLong())
        idle()
    }

    /** A finger's touch (down, up; [long]: past the long-press timeout) on [word] of the message [shown], the window laid out and drawn first, as a user sees it. */
    private fun touch(shown: String, word: String, long: Boolean) {
        val window = activity.window.decorView
        val text = views(window).filterIsInstance<MsgPartTextView>().first { it.text.toString() == shown }
        window.draw(Canvas(Bitmap.createBitmap(720, 2000, Bitmap.Config.ARGB_8888)))
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        val offset = text.text.indexOf(word)
        val line = text.layout.getLineForOffset(offset)
        val x = at[0] + text.layout.getPrimaryHorizontal(offset) + text.totalPaddingLeft + 4
        val y = at[1] + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f + text.totalPaddingTop
        val down = SystemClock.uptimeMillis()
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** A finger's tap on [option] of a list dialog, its window laid out and drawn first; the list acts once the press has shown. */
    private fun tapOption(dialog: AlertDialog, option: String) {
        val window = dialog.window!!.decorView
        window.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
        window.layout(0, 0, window.measuredWidth, window.measuredHeight)
        window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
        val item = (0 until dialog.listView.childCount).map { dialog.listView.getChildAt(it) as TextView }.first { it.text.toString() == option }
        val at = IntArray(2).also { item.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { window.dispatchTouchEvent(MotionEvent.obtain(time, time, it, at[0] + item.width / 2f, at[1] + item.height / 2f, 0)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100L))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val HIKING = 2000000002
        const val CITY_NEWS = -1
    }

    private fun <T> waitFor(block: () -> T?): T {
        repeat(1200) {
            idle()
            block()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("not reached in time; last message shown: ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun replyViews(view: View): List<String> = views(view).filterIsInstance<ReplyView>().map { "${it.title} / ${it.subtitle}" }

    private fun findText(view: View, text: String): TextView? =
        views(view).filterIsInstance<TextView>().firstOrNull { it !is EditText && it.text.toString() == text }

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
