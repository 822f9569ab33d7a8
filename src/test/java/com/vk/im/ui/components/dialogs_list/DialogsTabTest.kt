package com.vk.im.ui.components.dialogs_list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.im.engine.runInEngine
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The messages tab of MainActivity: the dialogs from the server, latest first; a dialog opens its chat; its menu marks it read. */
@RunWith(RobolectricTestRunner::class)
class DialogsTabTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theMessagesTabShowsTheDialogsAndOpensAChat() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }

        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vkim_dialogs_list)
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20)
        while (list.childCount < 2 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        val rows = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
        // The latest dialog first, each with its last message (the user's own under "You").
        assertTrue(rows.toString(), rows[0].contains("Oleg Smirnov") && rows[0].contains("I sent you the photos."))
        assertTrue(rows.toString(), rows[1].contains("Maria Sokolova") && rows[1].contains("You: Yes, at seven."))

        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertTrue(chat is ChatFragment)
        assertEquals(101, chat!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID))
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

    /** Nothing stored and the server away: the list shows its error, whose tap loads the dialogs once the server is back. */
    @Test
    fun aFailedFirstLoadShowsTheErrorAndItsTapLoadsAgain() {
        runInEngine { env ->
            env.storageManager.msgsStorage.clear()
            listOf(101, 102, 2000000002).forEach { env.storageManager.dialogsStorage.entryStorageManager.delete(it) }
            env.storageManager.dialogsStorage.historyStorageManager.clear()
        }
        val port = server.port()
        server.stop()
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
