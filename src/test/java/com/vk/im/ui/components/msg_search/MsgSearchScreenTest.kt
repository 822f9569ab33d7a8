package com.vk.im.ui.components.msg_search

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.forgetStoredDialogs
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.DialogsFragment
import com.vk.navigation.NavigatorKeys
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import com.vk.dto.user.Platform
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.runInEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The search of MainActivity's messages tab: a dialog found by its name, a message by its text, which opens its chat. */
@RunWith(RobolectricTestRunner::class)
class MsgSearchScreenTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        // The hints and recent dialogs are the stored ones: this test's server's, not what earlier tests left.
        forgetStoredDialogs()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of the search's page [page] that holds [text], once one does and none holds [unless] (30 s at most). */
    private fun awaitRow(root: View, page: Int, text: String, unless: String? = null): View? {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val pager = root.findViewById<ViewPager>(R.id.vkim_viewpager)
            val list = pager.getChildAt(page)?.findViewById<RecyclerView>(R.id.vkim_recycler_view) ?: continue
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            if (unless != null && rows.any { row -> texts(row).any { it.contains(unless) } }) continue
            rows.firstOrNull { row -> texts(row).any { it.contains(text) } }?.let { return it }
        }
        return null
    }

    /** The main looper idled, [root] laid out, until [done] holds (30 s at most). */
    private fun idleLaidOut(root: View, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
    }

    /** The messages tab's dialogs, with the search opened over them. */
    private fun openSearch(activity: MainActivity): View {
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        ShadowLooper.idleMainLooper()
        val root = (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as DialogsFragment).requireView()
        root.findViewById<Toolbar>(R.id.vkim_dialogs_toolbar).menu.performIdentifierAction(R.id.vkim_search_menu, 0)
        return root
    }

    @Test
    fun searchFindsADialogAndAMessageThatOpensItsChat() {
        val activity = ApiStandIn.launch()
        val root = openSearch(activity)
        val input = root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view)
        input.setText("oleg")
        // Oleg's dialog found, the hints (Maria's among them) gone.
        assertTrue(awaitRow(root, 0, "Oleg Smirnov", unless = "Maria Sokolova") != null)

        root.findViewById<TabLayout>(R.id.vkim_tabs).getTabAt(1)!!.select()
        input.setText("tonight")
        val msg = awaitRow(root, 1, "Are you coming tonight?")
        assertTrue(msg != null)
        // Its line names its author once: first name and initial.
        assertTrue(texts(msg!!).toString(), texts(msg).contains("Maria S.: Hi! Are you coming tonight?"))

        msg!!.performClick()
        ShadowLooper.idleMainLooper()
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertTrue(chat is ChatFragment)
        assertEquals(101, chat!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID))
        // with its history, loaded before Back (none of it is stored after the next test has emptied the storage)
        fun history() = chat.requireView().let {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1920)
            "Yes, at seven." in texts(it)
        }
        ApiStandIn.idleUntil { history() }
        assertTrue(history())

        // Back: the dialogs again (their search's pager restored on the messages' page, before it has pages); its tabs switch.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        val back = (activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as DialogsFragment).requireView()
        back.findViewById<TabLayout>(R.id.vkim_tabs).getTabAt(0)!!.select()
        back.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        back.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        assertEquals(0, back.findViewById<ViewPager>(R.id.vkim_viewpager).currentItem)
    }

    /** The user's own messages found (in Maria's chat and in Hiking) read "You: ...", the query typed with spaces and a capital. */
    @Test
    fun aFoundMessageOfTheUsersOwnIsNamedYou() {
        ApiManager { "stand-in-token-100" }.execute(MethodCall.Builder().method("messages.send").args("peer_id", 2000000002).args("message", "Seven of us go").build())
        val activity = ApiStandIn.launch()
        val root = openSearch(activity)
        // Laid out before the tab's tap: the pager has made its pages in their order.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.findViewById<TabLayout>(R.id.vkim_tabs).getTabAt(1)!!.select()
        root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view).setText("  Seven ")
        assertTrue(awaitRow(root, 1, "You: Yes, at seven.") != null)
        assertTrue(awaitRow(root, 1, "You: Seven of us go") != null)
    }

    /** A found message's mentions show as the names they stand for, as the chat shows them. */
    @Test
    fun aFoundMessagesMentionsShowAsTheirNames() {
        server.state.addMessage(100, 101, "Ask [id102|Oleg] about the [club1|City News] article", 1765540000, 0, JsonArray())
        val root = openSearch(ApiStandIn.launch())
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.findViewById<TabLayout>(R.id.vkim_tabs).getTabAt(1)!!.select()
        root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view).setText("article")
        assertTrue(awaitRow(root, 1, "You: Ask Oleg about the City News article") != null)
        // The message, stored, would be Maria's last one in the later tests.
        forgetStoredDialogs()
    }

    /** A message found in a community's dialog is named by the community. */
    @Test
    fun aFoundMessageOfACommunityIsNamedByIt() {
        val root = openSearch(ApiStandIn.launch())
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.findViewById<TabLayout>(R.id.vkim_tabs).getTabAt(1)!!.select()
        root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view).setText("order")
        val row = awaitRow(root, 1, "Your order is on its way.")!!
        assertTrue(texts(row).toString(), "City News" in texts(row))
    }

    @Test
    fun aFoundChatShowsAsAChatAndAQueryThatFindsNothingSaysSo() {
        val activity = ApiStandIn.launch()
        val root = openSearch(activity)
        val input = root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view)
        // An empty query: the hints and the recent dialogs, the chats among them by their titles.
        input.setText(" ")
        assertTrue(awaitRow(root, 0, "Hiking") != null)
        input.setText("hik")
        // The chat found, the hints and recent dialogs (Oleg's among them) gone.
        val chat = awaitRow(root, 0, "Hiking", unless = "Oleg Smirnov")!!
        assertTrue(texts(chat).none { it.contains("…") })

        input.setText("zzqx")
        val empty = root.findViewById<ViewPager>(R.id.vkim_viewpager).getChildAt(0).findViewById<View>(R.id.vkim_empty)
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30)
        while (empty.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, empty.visibility)
    }

    /** A hint and a recent dialog are marked for a verified user (Maria), not for one online from his phone (Oleg). */
    @Test
    fun aVerifiedUserIsMarkedNotOneOnHisPhone() {
        server.state.users[101]!!.addProperty("verified", 1)
        server.state.users[102]!!.addProperty("online_mobile", 1)
        val root = openSearch(ApiStandIn.launch())
        root.findViewById<EditText>(com.vtosters.lite.R.id.search_line_view).setText(" ")
        fun marked(name: String) = root.findViewById<ViewGroup?>(R.id.vkim_hints_recycler)?.let { hints ->
            (0 until hints.childCount).map { hints.getChildAt(it) }.firstOrNull { name in texts(it).toString() }
        }?.findViewById<View>(R.id.vkim_verified)?.visibility == View.VISIBLE
        fun badged(name: String) = root.findViewById<ViewPager>(R.id.vkim_viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.vkim_recycler_view)
            .let { list -> (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.text) } }
            .firstOrNull { name in it.text }?.compoundDrawablesRelative?.get(2) != null
        idleLaidOut(root) { marked("Maria") && badged("Maria") }
        assertTrue(marked("Maria") && badged("Maria"))
        assertFalse(marked("Oleg") || badged("Oleg"))
        // Stored, the marks would be Maria's and Oleg's in the later tests.
        runInEngine { env ->
            val users = env.storageManager.usersStorage.getByIds(listOf(101, 102))
            env.storageManager.usersStorage.put(listOf(users[101].copy(verified = false),
                users[102].copy(online = VisibleStatus(isOnline = true, platform = Platform.WEB))))
        }
    }

    /** Back hides the search; once it is hidden, Back is the dialogs' own again. */
    @Test
    fun backHidesTheSearchAndThenLeavesItToTheScreen() {
        val activity = ApiStandIn.launch()
        val root = openSearch(activity)
        val dialogs = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as DialogsFragment
        val search = root.findViewById<View>(R.id.vkim_search_app_bar).parent as View
        idleLaidOut(root) { search.alpha == 1f }
        assertTrue(dialogs.onBackPressed())
        idleLaidOut(root) { search.visibility != View.VISIBLE }
        assertFalse(dialogs.onBackPressed())
    }
}
