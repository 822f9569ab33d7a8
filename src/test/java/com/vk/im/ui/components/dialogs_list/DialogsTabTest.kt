package com.vk.im.ui.components.dialogs_list

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.im.engine.forgetStoredDialogs
import com.vk.im.engine.runInEngine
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The messages tab of MainActivity: the dialogs from the server, latest first; a dialog opens its chat; its menu marks it read; the header tells the sync state and switches the filters. */
@RunWith(RobolectricTestRunner::class)
class DialogsTabTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        forgetStoredDialogs()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private val screen by lazy { Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888) }

    /** Lays the activity's window out at 1080x1920 and draws it, as the screen shows it. */
    private fun drawn(activity: MainActivity): View = activity.window.decorView.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 1920)
        it.draw(Canvas(screen))
    }

    /** A user's tap on [view]: a touch at its middle, given to the window (what lies over it takes it first). */
    private fun tap(activity: MainActivity, view: View) = tap(activity.window.decorView, view)

    private fun tap(window: View, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, y, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theMessagesTabShowsTheDialogsAndOpensAChat() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }

        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        fun rows() = drawn(activity).let { (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") } }
        // The later dialog above, each with its last message (the user's own under "You").
        fun olegAboveMaria() = rows().let { rows ->
            val oleg = rows.indexOfFirst { "Oleg Smirnov" in it && "I sent you the photos." in it }
            oleg >= 0 && rows.indexOfFirst { "Maria Sokolova" in it && "You: Yes, at seven." in it } > oleg
        }
        ApiStandIn.idleUntil { olegAboveMaria() }
        assertTrue(rows().toString(), olegAboveMaria())

        // The search shows over the list once opened from the toolbar, and goes again when closed.
        val search = activity.findViewById<View>(R.id.vkim_search_app_bar)
        assertTrue(!search.isShown)
        activity.findViewById<Toolbar>(R.id.vkim_dialogs_toolbar).menu.performIdentifierAction(R.id.vkim_search_menu, 0)
        drawn(activity)
        assertTrue(search.isShown)
        activity.onBackPressed()
        ApiStandIn.idleUntil { !drawn(activity).let { search.isShown } }
        assertTrue(!search.isShown)

        tap(activity, list.getChildAt(rows().indexOfFirst { "Maria Sokolova" in it }))
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertTrue(chat is ChatFragment)
        assertEquals(101, chat!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID))
        // with its history (loaded before the test ends: none of it is stored after the next test has emptied the storage)
        ApiStandIn.idleUntil { "Hi! Are you coming tonight?" in texts(drawn(activity)) }
        assertTrue("Hi! Are you coming tonight?" in texts(drawn(activity)))
    }

    /** A last message's mentions show in the list as the names they stand for, as the chat shows them. */
    @Test
    fun aLastMessagesMentionsShowAsTheirNames() {
        server.state.addMessage(100, 101, "Ask [id102|Oleg] about the [club1|City News] article", 1765540000, 0, JsonArray())
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        fun maria() = drawn(activity).let { (0 until list.childCount).map { texts(list.getChildAt(it)) }.firstOrNull { "Maria Sokolova" in it } }
        val shown = "You: Ask Oleg about the City News article"
        ApiStandIn.idleUntil { shown in maria().orEmpty() }
        assertTrue(maria().toString(), shown in maria().orEmpty())
        // The message, stored, would be Maria's last one in the later tests.
        forgetStoredDialogs()
    }

    /** City News' dialog (it carries the business notifications) is listed under its name and, opened, names it in its header over the strip; Music Club's, opened by its id, too. */
    @Test
    fun aCommunitysDialogIsListedAndItsChatNamesIt() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        fun row() = drawn(activity).let { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "City News" in texts(it) } }
        ApiStandIn.idleUntil { row() != null }
        assertTrue(texts(row()!!).toString(), "Your order is on its way." in texts(row()!!))
        tap(activity, row()!!)
        fun chat(id: Int) = (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as? ChatFragment)
            ?.takeIf { it.requireArguments().getInt(NavigatorKeys.DIALOG_ID) == id }?.view
        fun title(id: Int) = drawn(activity).let { chat(id)?.findViewById<TextView>(R.id.vkim_chat_title)?.text?.toString() }
        fun strip() = chat(-1)!!.findViewById<View>(R.id.business_notify_container).visibility
        ApiStandIn.idleUntil { title(-1) == "City News" && strip() == View.VISIBLE }
        assertEquals("City News", title(-1))
        assertEquals(View.VISIBLE, strip())

        ChatFragmentBuilder().setPeerIdChecked(-2).open(activity)
        ApiStandIn.idleUntil { title(-2) == "Music Club" }
        assertEquals("Music Club", title(-2))
        // Music Club's dialog, empty, would stay stored for the later tests.
        runInEngine { it.storageManager.dialogsStorage.entryStorageManager.delete(-2) }
    }

    @Test
    fun aDialogsMenuMarksItRead() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        fun olegsRow(): View? {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "Oleg Smirnov" in texts(it) }
        }
        ApiStandIn.idleUntil { olegsRow()?.findViewById<View>(R.id.vkim_dialog_counter)?.visibility == View.VISIBLE }
        // A long press offers the dialog's actions; "mark as read" reaches the server and the counter goes.
        olegsRow()!!.performLongClick()
        ShadowLooper.idleMainLooper()
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        val items = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }
        shadowOf(menu.listView).performItemClick(items.indexOf(activity.getString(R.string.vkim_dialog_action_mark_as_read)))
        ApiStandIn.idleUntil { server.state.readTill["100:102"] != null && olegsRow()?.findViewById<View>(R.id.vkim_dialog_counter)?.visibility != View.VISIBLE }
        assertEquals(server.state.messages.filter { it.fromId == 102 && it.toId == 100 }.maxOf { it.id }, server.state.readTill["100:102"])
        assertTrue(olegsRow()!!.findViewById<View>(R.id.vkim_dialog_counter).visibility != View.VISIBLE)
    }

    /** A dialog written in goes to the top of the list, as one that gets a message does; a blank message is not sent. */
    @Test
    fun aDialogWrittenInGoesToTheTop() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        // The list's view is made anew when the chat's Back shows it again.
        fun rows() = drawn(activity).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
        for ((name, text) in listOf("City News" to "is the paper out today?", "Hiking" to "Shall we go on Sunday?")) {
            ApiStandIn.idleUntil { rows().any { texts(it).firstOrNull() == name } }
            ApiStandIn.openClickLock()
            tap(activity, rows().first { texts(it).firstOrNull() == name })
            ApiStandIn.idleUntil {
                activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)?.view?.findViewById<View>(R.id.vkim_msg_send_text) != null
            }
            val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)!!.requireView()
            val input = chat.findViewById<android.widget.EditText>(R.id.vkim_msg_send_text)
            fun type(s: String) = keys.getEvents(s.toCharArray()).forEach { input.dispatchKeyEvent(it) }
            ApiStandIn.idleUntil { drawn(activity).let { input.isShown } }
            tap(activity, input)
            val sent = server.state.messages.size
            if (name == "City News") {
                type("  ")
                tap(activity, chat.findViewById(R.id.vkim_msg_send_button))
                // not sent: the composer keeps it
                assertEquals("  ", input.text.toString())
                assertEquals(sent, server.state.messages.size)
                repeat(4) { input.dispatchKeyEvent(KeyEvent(if (it % 2 == 0) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)) }
            }
            type(text)
            drawn(activity)
            ApiStandIn.openClickLock()
            tap(activity, chat.findViewById(R.id.vkim_msg_send_button))
            ApiStandIn.idleUntil { synchronized(server.state) { server.state.messages.size > sent } }
            activity.onBackPressed()
            fun top() = rows().firstOrNull()?.let { texts(it) }.orEmpty()
            ApiStandIn.idleUntil { top().take(2) == listOf(name, "You: $text") }
            assertEquals(rows().map { texts(it) }.toString(), listOf(name, "You: $text"), top().take(2))
        }
        // The messages, stored, would be the dialogs' last ones in the later tests.
        forgetStoredDialogs()
    }

    private fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The header tells the sync's state; its filters switch the list: unread ones, then all, with the invitation to "Book club", which opens its chat. */
    @Test
    fun theHeaderTellsTheSyncStateAndItsFiltersReachTheRequests() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val toolbar = activity.findViewById<Toolbar>(R.id.vkim_dialogs_toolbar)
        try {
            ImEngineHolder.getInstance().restartSync(ImBgSyncMode.FULL, "test")
            ApiStandIn.idleUntil { toolbar.subtitle == null }
            assertEquals(null, toolbar.subtitle)
        } finally {
            ImEngineHolder.getInstance().stopSyncWithReason("test over")
        }
        ApiStandIn.idleUntil { toolbar.subtitle != null }
        assertTrue(toolbar.subtitle != null)

        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        fun rows() = drawn(activity).let { (0 until list.childCount).map { list.getChildAt(it) } }
        fun pick(filter: Int) {
            ApiStandIn.openClickLock()
            tap(activity, views(toolbar).first { it is TextView && it.text == toolbar.title })
            val popup = ShadowDialog.getLatestDialog().window!!.decorView
            popup.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
            popup.layout(0, 0, popup.measuredWidth, popup.measuredHeight)
            popup.draw(Canvas(screen))
            tap(popup, views(popup).first { it is TextView && it.text.toString() == activity.getString(filter) })
        }
        fun shown(name: String) = rows().any { name in texts(it) }
        ApiStandIn.idleUntil { shown("Hiking") }
        // Unread ones: Oleg's dialog stays, the chat "Hiking", all read, goes.
        pick(R.string.vkim_dialogs_header_filter_unread)
        ApiStandIn.idleUntil { !shown("Hiking") && shown("Oleg Smirnov") }
        assertEquals(activity.getString(R.string.vkim_dialogs_header_filter_unread), toolbar.title.toString())
        assertTrue(rows().map { texts(it) }.toString(), !shown("Hiking") && shown("Oleg Smirnov"))

        pick(R.string.vkim_dialogs_header_filter_all)
        ApiStandIn.idleUntil { shown("Book club") }
        tap(activity, rows().first { "Book club" in texts(it) })
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertTrue(chat is ChatFragment)
        assertEquals(2000000001, chat!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID))
        // with the invitation's banner, once the chat has loaded
        fun banner() = drawn(activity).let { chat.requireView().findViewById<View>(R.id.msg_request_accept)?.isShown == true }
        ApiStandIn.idleUntil { banner() }
        assertTrue(banner())
    }

    /** The filters' popup marks the filter that is on: all chats at first, then each one picked (Unread picked twice stays marked). */
    @Test
    fun theFiltersPopupMarksTheFilterThatIsOn() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val toolbar = activity.findViewById<Toolbar>(R.id.vkim_dialogs_toolbar)
        fun popup(): View {
            ApiStandIn.openClickLock()
            drawn(activity)
            tap(activity, views(toolbar).first { it is TextView && it.text == toolbar.title })
            return ShadowDialog.getLatestDialog().window!!.decorView.also {
                it.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
                it.layout(0, 0, it.measuredWidth, it.measuredHeight)
                it.draw(Canvas(screen))
            }
        }
        fun marked(popup: View) = views(popup).filter { it.id == R.id.selection && it.isShown }.flatMap { texts(it.parent as View) }
        var shown = popup()
        assertEquals(listOf(activity.getString(R.string.vkim_dialogs_header_filter_all)), marked(shown))
        for (filter in listOf(R.string.vkim_dialogs_header_filter_unread, R.string.vkim_dialogs_header_filter_unread, R.string.vkim_dialogs_header_filter_all)) {
            tap(shown, views(shown).first { it is TextView && it.text.toString() == activity.getString(filter) })
            shown = popup()
            assertEquals(listOf(activity.getString(filter)), marked(shown))
        }
    }

    /** Nothing stored and the server away: the list shows its error, whose tap loads the dialogs once the server is back. */
    @Test
    fun aFailedFirstLoadShowsTheErrorAndItsTapLoadsAgain() {
        // The server away first: what an earlier test left running can't store dialogs again after.
        val port = server.port()
        server.stop()
        forgetStoredDialogs()
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        val error = activity.findViewById<View>(R.id.vkim_dialogs_error)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        ApiStandIn.idleUntil { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, list.visibility)

        server = StubServer.start(port)
        error.performClick()
        ApiStandIn.idleUntil { list.adapter!!.itemCount >= 2 }
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }
}
