/*
 * Runs the chat settings screen in the full app, with the engine's sync service bound so long-poll
 * updates reach the screen as they do live. Tests reach screens through navigation, wait with
 * ApiStandIn.idleUntil, and read on-screen text through the recursive texts helper. row and
 * kickViews find list rows after forcing a layout, and refused unwraps a failing command down to
 * its API error code. After engine commands, the server's state is checked directly. Teardown
 * cancels sync, stops the server, waits on the sync's latch, and only then clears the chats, so a
 * late reload cannot store them again.
 */
package com.vk.im.ui.components.chat_settings

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonArray
import com.vk.api.ApiStandIn
import com.vk.api.internal.ApiManager
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogChangeTitleCmd
import com.vk.im.engine.commands.dialogs.DialogMemberKickCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.dialogs.DialogsLeaveCmd
import com.vk.im.engine.commands.dialogs.DialogsReturnCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.runInEngine
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.ChatSettingsFragment
import com.vk.im.ui.fragments.ContactsFragment
import com.vk.im.ui.fragments.MsgViewFragment
import com.vk.navigation.NavigatorKeys
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A group chat's settings, opened from its chat's header: its members, renaming; who may rename and remove members; leaving and returning. */
/* A tall screen: the list lays out all its rows. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * A getter, so each use reads the holder's current engine instance.
     */
    private val engine get() = ImEngineHolder.getInstance()

    @Before
    fun start() {
        // The engine's sync runs, as in the app: the long poll tells of a rename, and the chat loads it again.
        server = ApiStandIn.start().also { ApiStandIn.bindSyncService(sync = true) }
        activity = ApiStandIn.launch()
    }

    @After
    fun stop() {
        // The sync ends first (the server's stop cuts its long poll's wait): a chat that it loads again is stored before the test's chats go.
        val syncEnd = engine.submit(this, object : BaseImEngineCmd<CountDownLatch>() {
            // The command returns the latch that cancelSync gives; its countdown marks the end of
            // the sync.
            override fun onExecute(env: ImEnvironment) = env.bgSyncManager.cancelSync()
        })
        ApiStandIn.stop(server)
        // The test fails if sync has not ended within 30 seconds, rather than clearing storage
        // while sync may still write.
        assertTrue(syncEnd.await(30, TimeUnit.SECONDS))
        engine.submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                // CASPER is cleared too, because the casper test creates that chat.
                listOf(HIKING, NEIGHBOURS, CASPER).forEach {
                    env.storageManager.dialogsStorage.entryStorageManager.delete(it)
                    env.storageManager.dialogsStorage.entryStorageManager.setMembers(it, DialogMembersList())
                }
            }
        })
    }

    /**
     * Re-read on every call, so it always names the screen currently in the main container, or
     * null.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)

    /**
     * A view that is not VISIBLE contributes nothing, and neither does its subtree, so hidden rows
     * never count as shown.
     */
    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openSettings(chat: Int, title: String): View {
        ImUiModuleHolder.get().navigation.openDialogInfo(activity, DialogExt(chat))
        // Waits for both the title and a member's name, so the member list has loaded and not just
        // the header.
        ApiStandIn.idleUntil { current() is ChatSettingsFragment && texts(current()?.view).containsAll(listOf(title, "Oleg Smirnov")) }
        return current()!!.requireView()
    }

    @Test
    fun theChatHeaderOpensTheSettingsWithTheMembersAndARenameShowsInTheHeader() {
        ImUiModuleHolder.get().navigation.openChatById(activity, HIKING)
        ApiStandIn.idleUntil { (current() as? ChatFragment)?.view?.findViewById<TextView>(R.id.vkim_chat_title)?.text?.toString() == "Hiking" }
        // The header's first child is the tap target that opens the settings.
        current()!!.requireView().findViewById<ViewGroup>(R.id.vkim_chat_header).getChildAt(0).performClick()
        ApiStandIn.idleUntil { current() is ChatSettingsFragment && "Oleg Smirnov" in texts(current()?.view) }
        val settings = current()!!.requireView()
        assertTrue(texts(settings).toString(), texts(settings).containsAll(listOf("Ivan Petrov", "Maria Sokolova", "Oleg Smirnov")))
        assertTrue(texts(settings).toString(), texts(settings).containsAll(listOf("3 members", "Leave the chat")))

        val title = settings.findViewById<EditText>(R.id.title)
        assertEquals("Hiking", title.text.toString())
        title.setText("Mountain hiking")
        // IME_ACTION_DONE is what submits the rename; the result is then polled on the server
        // record.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE)
        ApiStandIn.idleUntil { server.state.chats[HIKING]!!.get("title").asString == "Mountain hiking" }
        assertEquals("Mountain hiking", server.state.chats[HIKING]!!.get("title").asString)

        // popBackStackImmediate returns to the chat screen synchronously; its title then changes
        // only once the renamed chat is loaded again.
        activity.supportFragmentManager.popBackStackImmediate()
        ApiStandIn.idleUntil { (current() as? ChatFragment)?.view?.findViewById<TextView>(R.id.vkim_chat_title)?.text?.toString() == "Mountain hiking" }
        assertEquals("Mountain hiking", current()!!.requireView().findViewById<TextView>(R.id.vkim_chat_title).text.toString())
    }

    /** The pinned line, tapped, opens the pinned message, its mention shown as the name it stands for, as the chat shows it. */
    @Test
    fun thePinnedMessagesScreenShowsAMentionAsItsName() {
        // A message an earlier test left stored under the same id would be shown in its place.
        runInEngine { it.storageManager.msgsStorage.clear() }
        // The text carries mention markup; the check below expects it rendered as the plain name.
        val pinned = server.state.addMessage(102, HIKING, "[id101|Maria Sokolova] has the map", 1765540000, 0, JsonArray())
        openSettings(HIKING, "Hiking")
        // Maria pins it; the long poll tells the chat's members.
        ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.pin").args("peer_id", HIKING).args("message_id", pinned.id).build())
        val window = activity.window.decorView
        fun line(): View? {
            // Each call measures, lays out and draws the whole window at 1080x3200, so the pinned
            // line gets a size and isShown reflects it.
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY))
            window.layout(0, 0, 1080, 3200)
            window.draw(Canvas(Bitmap.createBitmap(1080, 3200, Bitmap.Config.ARGB_8888)))
            return current()?.view?.findViewById<View>(R.id.pinned)?.takeIf { it.isShown }
        }
        ApiStandIn.idleUntil { line() != null }
        val line = line()!!
        // The tap lands at the line's center in window coordinates, sent as a DOWN and UP pair
        // through the window instead of performClick.
        val at = IntArray(2).also { line.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, it, at[0] + line.width / 2f, at[1] + line.height / 2f, 0))
        }
        fun body() = (current() as? MsgViewFragment)?.view?.findViewById<TextView>(R.id.vkim_msg_view_body)?.text?.toString()
        // The pinned message screen must render the mention markup as the name alone.
        ApiStandIn.idleUntil { body() == "Maria Sokolova has the map" }
        assertEquals("Maria Sokolova has the map", body())
    }

    @Test
    fun onlyTheOwnerAndAdminsRenameAndRemoveOthersAndAnyoneMayLeaveAndReturn() {
        // A plain member of "Neighbours": the title can't be edited, no member can be removed, and the server refuses both.
        val neighbours = openSettings(NEIGHBOURS, "Neighbours")
        // A plain member's title field is disabled.
        assertFalse(neighbours.findViewById<EditText>(R.id.title).isEnabled)
        assertTrue(kickViews(neighbours).none { it.visibility == View.VISIBLE })
        // Each refused call must fail with the given server error code: 925 for the rename, 15 for
        // the kick.
        refused(925) { engine.submit(this, DialogChangeTitleCmd(NEIGHBOURS, "Ours", true, null)) }
        refused(15) { engine.submit(this, DialogMemberKickCmd(NEIGHBOURS, Member(MemberType.USER, 102), true, null)) }
        assertEquals("Neighbours", server.state.chats[NEIGHBOURS]!!.get("title").asString)

        // The owner of "Hiking" may remove the others, not himself.
        val hiking = openSettings(HIKING, "Hiking")
        // Two of the three rows show a kick control; the owner's own row has none.
        assertEquals(2, kickViews(hiking).count { it.visibility == View.VISIBLE })
        engine.submit(this, DialogMemberKickCmd(HIKING, Member(MemberType.USER, 101), true, null))
        // Asserted without waiting, because the test relies on submit having finished the server
        // call.
        assertFalse(server.state.chats[HIKING]!!.getAsJsonArray("members").any { it.asInt == 101 })
        ApiStandIn.idleUntil { "Maria Sokolova" !in texts(current()?.view) }
        assertFalse("Maria Sokolova" in texts(current()?.view))

        // Anyone may leave and come back.
        engine.submit(this, DialogsLeaveCmd(NEIGHBOURS, true, null))
        assertFalse(server.state.chats[NEIGHBOURS]!!.getAsJsonArray("members").any { it.asInt == 100 })
        // The cached dialog's isLeft follows the leave, and the return below clears it again.
        assertTrue(engine.submit(this, DialogsGetByIdCmd(NEIGHBOURS, Source.CACHE)).getValue(NEIGHBOURS)!!.chatSettings!!.isLeft)
        engine.submit(this, DialogsReturnCmd(NEIGHBOURS, true, null))
        assertTrue(server.state.chats[NEIGHBOURS]!!.getAsJsonArray("members").any { it.asInt == 100 })
        assertFalse(engine.submit(this, DialogsGetByIdCmd(NEIGHBOURS, Source.CACHE)).getValue(NEIGHBOURS)!!.chatSettings!!.isLeft)
    }

    @Test
    fun addMembersAddsThePersonPickedAndACasperChatOfTheChatIsMadeAndOpens() {
        // Maria (101) leaves "Hiking"; its "add members" picks her among the user's friends and the chat has her again.
        ApiManager { "stand-in-token-101" }.execute(MethodCall.Builder().method("messages.removeChatUser")
            .args("chat_id", HIKING - 2000000000).args("member_id", 101).build())
        openSettings(HIKING, "Hiking")
        assertFalse("Maria Sokolova" in texts(current()?.view))
        // The add-members row is found by its string resource, since its text comes from
        // resources.
        row(current()!!.requireView(), activity.getString(R.string.vkim_chat_settings_add_members)).performClick()
        ApiStandIn.idleUntil { current() is ContactsFragment }
        ApiStandIn.openClickLock()
        row(current()!!.requireView(), "Maria Sokolova").performClick()
        ApiStandIn.idleUntil { current() is ChatSettingsFragment && "Maria Sokolova" in texts(current()?.view) }
        assertTrue(server.state.chats[HIKING]!!.getAsJsonArray("members").any { it.asInt == 101 })
        assertTrue("Maria Sokolova" in texts(current()?.view))

        // "Create casper chat", confirmed: a disappearing chat of its title and members opens.
        ApiStandIn.openClickLock()
        current()!!.requireView().findViewById<View>(R.id.create_casper).performClick()
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ApiStandIn.idleUntil { current() is ChatFragment }
        // The new chat's id is read from the opened ChatFragment's arguments and looked up in the
        // server's chats.
        val casper = server.state.chats[current()!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID)]!!
        assertTrue(casper.get("is_disappearing").asBoolean)
        assertEquals("Hiking", casper.get("title").asString)
        // User 100 is the one who leaves and returns above; it joins the two members picked into
        // the chat.
        assertEquals(setOf(100, 101, 102), casper.getAsJsonArray("members").map { it.asInt }.toSet())
    }

    /** The row of the screen's list that shows [text], laid out. */
    private fun row(root: View, text: String): View {
        var found: View? = null
        // Every poll lays out at 1080x3200, so the RecyclerView binds enough rows; the list id
        // differs on the contacts screen.
        ApiStandIn.idleUntil {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 3200)
            val list = root.findViewById<RecyclerView>(if (current() is ContactsFragment) R.id.vkim_recycler_view else R.id.list)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            found != null
        }
        return found!!
    }

    private fun kickViews(root: View): List<View> {
        val list = root.findViewById<ViewGroup>(R.id.list)
        // Rows with no kick view are dropped; visibility is left for the callers to check.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.kick) }
    }

    private fun refused(code: Int, block: () -> Unit) {
        try {
            block()
            // fail throws an AssertionError, which is not an Exception, so it escapes the catch
            // below.
            fail("the server should refuse")
        } catch (e: Exception) {
            var cause: Throwable? = e
            // Walks the cause chain because the API error may be wrapped; if none is found, the
            // code compared is null and the assertion reports e's text.
            while (cause != null && cause !is VKApiExecutionException) cause = cause.cause
            assertEquals(e.toString(), code, (cause as? VKApiExecutionException)?.code)
        }
    }

    private companion object {
        const val HIKING = 2000000002
        const val NEIGHBOURS = 2000000003
        /** The chat the stand-in makes next (its chats are 1 to 4). */
        const val CASPER = 2000000005
    }
}
