/*
 * Robolectric tests that check a group chat's attachment history against a stub API server. start
 * launches the server and a set-up MainActivity before each test; stop clears the chat's stored
 * dialog and members through the engine, then stops the server. The first test sends three
 * attachments, goes from the chat's settings to its history, and checks the tabs, the rows and the
 * back navigation. The second seeds 35 document messages and drives DocAttachesComponent on its
 * own to check paging through the adapter's item count.
 */
package com.vk.im.ui.components.attaches_history

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.vk.bridges.ImageViewer
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.attaches_history.attaches.DocAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.l.LoadingItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatSettingsFragment
import com.vk.im.ui.fragments.HistoryAttachesFragment
import com.vk.im.ui.views.FrescoImageView
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A group chat's attachment history, opened from the chat's settings: its photos, documents and links in their tabs. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class HistoryAttachesTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Runs inside the engine as a command so the storage calls use its environment: it deletes
        // the chat's dialog entry and replaces its member list with an empty one.
        ImEngineHolder.getInstance().submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                env.storageManager.dialogsStorage.entryStorageManager.delete(HIKING)
                env.storageManager.dialogsStorage.entryStorageManager.setMembers(HIKING, DialogMembersList())
            }
        })
        server.stop()
    }

    /**
     * The fragment shown in the activity's fragment_wrapper container, or null; the tests poll it
     * to learn which screen is open.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)

    /**
     * Pre-order walk: a group comes before its descendants, so a group holding two TextViews
     * yields the group and then both; null yields an empty list.
     */
    private fun views(view: View?): List<View> = when (view) {
        null -> emptyList()
        is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /**
     * Keeps only TextViews whose isShown is true, meaning they and all their ancestors are
     * visible, so text in gone or invisible views is left out.
     */
    private fun texts(view: View?) = views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun sendAsMaria(attachment: String, json: String) {
        // Puts the attachment's JSON in the stub server's state under its id first, then calls
        // messages.send for the HIKING chat naming that id, through an ApiManager built with a
        // fixed token.
        server.state.attachments[attachment] = JsonParser.parseString(json).asJsonObject
        ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.send")
            .args("peer_id", HIKING).args("attachment", attachment).build())
    }

    @Test
    fun theSettingsOpenTheChatsPhotosDocumentsAndLinks() {
        sendAsMaria("photo101_5", """{"type": "photo", "photo": {"id": 5, "owner_id": 101, "sizes": [{"url": "http://127.0.0.1:1/p.jpg", "width": 100, "height": 100}]}}""")
        sendAsMaria("doc101_6", """{"type": "doc", "doc": {"id": 6, "owner_id": 101, "title": "Route.pdf", "ext": "pdf", "size": 2048, "date": 1765530000, "url": "http://127.0.0.1:1/route.pdf"}}""")
        sendAsMaria("link101_7", """{"type": "link", "link": {"url": "https://trails.example.org/lake", "title": "Lake trail"}}""")

        ImUiModuleHolder.get().navigation.openDialogInfo(activity, DialogExt(HIKING))
        // Waits until the chat settings are open and show a member's name, so the screen has
        // loaded before its attaches button is clicked.
        ApiStandIn.idleUntil { current() is ChatSettingsFragment && "Oleg Smirnov" in texts(current()?.view) }
        current()!!.requireView().findViewById<View>(R.id.attaches).performClick()
        // each tab loads its page by itself: waited for the documents' and the links' both
        ApiStandIn.idleUntil { current() is HistoryAttachesFragment && texts(current()?.view).containsAll(listOf("Route.pdf", "Lake trail")) }

        val history = current()!!.requireView()
        val pager = history.findViewById<ViewPager>(R.id.vkim_viewpager)
        // The pager's adapter supplies the five tab titles, read in page order.
        assertEquals(listOf("Photos", "Videos", "Audio", "Files", "Links"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        // One photo in the photos' tab, the document with its size and the link with its address in theirs.
        assertEquals(1, views(history).count { it is FrescoImageView && it.id == R.id.photo_image_view })
        assertTrue(texts(history).toString(), texts(history).containsAll(listOf("Route.pdf", "Lake trail", "https://trails.example.org/lake")))
        // The document's size of 2048 bytes is 2048 / 1024 = 2.0 KB, so its row's text starts with
        // that.
        assertTrue(texts(history).any { it.startsWith("2.0 KB") })

        // The toolbar's back, laid out and drawn as a user sees it, closes the history: the settings show again.
        history.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        history.layout(0, 0, 720, 1280)
        history.draw(Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)))
        // The back control is the toolbar's ImageButton whose content description is the
        // accessibility back string; first throws if no such button exists.
        views(history.findViewById(R.id.toolbar)).first { it is ImageButton && it.contentDescription == activity.getString(R.string.accessibility_back) }.performClick()
        ApiStandIn.idleUntil { current() is ChatSettingsFragment }
        assertTrue(current() is ChatSettingsFragment)
    }

    @Test
    fun theHistoryLoadsAPageAtATimeWithALoadingRowWhileMoreRemain() {
        // 35 documents in the chat: a page of 30 and the loading row, then the other 5 and no more row.
        for (i in 1..35) {
            val doc = JsonParser.parseString("""{"type": "doc", "doc": {"id": $i, "owner_id": 101, "title": "Doc $i", "ext": "txt", "size": 10}}""")
            // Each message holds one document, and its timestamp grows with i, so no two messages
            // share a time.
            server.state.addMessage(101, HIKING, "", 1765530000L + i, 0, JsonArray().also { it.add(doc) })
        }
        // Builds the documents tab's component directly, with an empty ImageViewer, so its paging
        // can be checked without the fragment.
        val docs = DocAttachesComponent(ImEngineHolder.getInstance(), ImBridge.instance(), activity, object : ImageViewer {}, MediaType.DOC, HIKING)
        val list = docs.createView(FrameLayout(activity), null).findViewById<RecyclerView>(R.id.vkim_recycler_view)
        // 31 rows: the first page of 30 documents plus the trailing loading row.
        ApiStandIn.idleUntil { list.adapter!!.itemCount == 31 }
        assertEquals(31, list.adapter!!.itemCount)
        assertTrue((list.adapter as DelegationAdapter).getItems().last() is LoadingItem)
        // Asks for the next page; the remaining 5 make 35 rows, and the loading row is gone
        // because nothing remains.
        docs.loadMoreAttaches()
        ApiStandIn.idleUntil { list.adapter!!.itemCount == 35 }
        assertEquals(35, list.adapter!!.itemCount)
        assertTrue((list.adapter as DelegationAdapter).getItems().none { it is LoadingItem })
        docs.destroy()
    }

    private companion object {
        /**
         * The chat's peer id, used as the peer_id for messages.send and as the dialog id that stop
         * clears.
         */
        const val HIKING = 2000000002
    }
}
