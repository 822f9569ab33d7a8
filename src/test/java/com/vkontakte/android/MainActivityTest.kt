/*
 * Launches MainActivity under Robolectric against the test server. The tests check the toolbar
 * title, check that each bottom tab opens its fragment, and check that a message sent from another
 * account reaches the dialogs list through the engine's long poll. The helpers at the end lay
 * views out at 1080x1920 and walk the view tree, so rows and labels can be read as they would
 * appear on screen.
 */
package com.vkontakte.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.runInEngine
import com.vk.im.ui.fragments.DialogsFragment
import com.vk.menu.SearchMenuFragment
import com.vk.music.fragment.MusicMainCatalogFragment
import com.vk.newsfeed.NewsfeedFragment
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    @Test
    fun launchShowsTheAppTitle() {
        // setup() takes the activity through create, start and resume before the toolbar is read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.main_toolbar)
        assertEquals(activity.getString(R.string.app_name), toolbar.title.toString())
    }

    /** The bottom bar shows the label of every tab, and a tap on each opens its screen. */
    @Test
    fun everyTabShowsItsLabelAndOpensItsScreen() {
        val activity = ApiStandIn.launch()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Lays the window out at phone size before the bar's labels are read.
        layOut(activity.window.decorView)
        // The bar must show exactly the TABS titles, in TABS order, and no other text.
        assertEquals(MainActivity.TABS.map { activity.getString(it.title) }, shownTexts(bar))

        // Pre-order traversal yields the item views in the bar's order, so items[i] is tab i.
        val items = views(bar).filterIsInstance<BottomNavigationItemView>()
        val screens = listOf(MusicMainCatalogFragment::class.java, SearchMenuFragment::class.java, DialogsFragment::class.java, NewsfeedFragment::class.java)
        // Tab 0 comes last, so every tap switches away from the tab shown before, including the
        // return to the feed.
        for (tab in listOf(1, 2, 3, 0)) {
            items[tab].performClick()
            ShadowLooper.idleMainLooper()
            layOut(activity.window.decorView)
            assertEquals(screens[tab], activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)!!.javaClass)
        }
    }

    /** Under the start the engine's sync runs: a message that Maria sends while MainActivity is open comes through the long poll to the Messages tab. */
    @Test
    fun theLongPollBringsAMessageToTheOpenApp() {
        ApiStandIn.bindSyncService(sync = true)
        // Subscribes before launch so the engine's first invalidate events are recorded, not
        // missed. test() keeps every value for the check below.
        val started = ImEngineHolder.getInstance().observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()
        val activity = ApiStandIn.launch()
        // Selects Messages by its index in TABS, which this code uses as the item's id.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.messages_tab }
        val list = activity.findViewById<RecyclerView>(R.id.vkim_dialogs_list)
        // Lays the list out on every call so the RecyclerView binds rows for the data it currently
        // holds. Each row becomes its texts joined by " | ".
        fun rows(): List<String> {
            layOut(list)
            return (0 until list.childCount).map { views(list.getChildAt(it)).filterIsInstance<TextView>().joinToString(" | ") { it.text } }
        }
        // The dialogs are shown and the long poll has made its first init.
        ApiStandIn.idleUntil { rows().size >= 2 && started.values().any { it.changerTag == "TaskLpInit" } }
        try {
            // Sends from the account behind this token to peer 100. random_id lets the API drop a
            // repeated send.
            ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.send")
                .args("peer_id", 100).args("message", "Are you there?").args("random_id", 80).build())
            fun mariasRow() = rows().first { it.contains("Maria Sokolova") }
            ApiStandIn.idleUntil { mariasRow().contains("Are you there?") }
            // On failure, the message lists every row, so it shows what the list held instead.
            assertTrue(rows().toString(), mariasRow().contains("Are you there?"))
        } finally {
            // The engine keeps its storage for the run.
            runInEngine { env ->
                val msgs = env.storageManager.msgsStorage
                (msgs.getLatest(101) as? MsgFromUser)?.takeIf { it.body == "Are you there?" }?.let { msgs.deleteByLocalIds(listOf(it.localId)) }
            }
        }
    }

    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /**
     * Pre-order: the view comes first, then the views of each child in turn.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The texts of the text views that show (they and all their parents visible). */
    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A TextView is a leaf here, and an empty text adds nothing.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
