/*
 * Runs the contacts screen in the full app. One test opens it from the messages tab's new-message
 * action, switches to chat creation, picks two friends, names the chat and creates it. It then
 * checks the opened chat against the server's record. The other test feeds a test contacts
 * provider, grants READ_CONTACTS, and calls the screen's permission hook to see the engine's
 * contacts sync report DONE. texts, layout and row find list rows by their text, laying out the
 * tree on each poll so the RecyclerView has bound children to search.
 */
package com.vk.im.ui.components.contacts

import android.Manifest
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.internal.j.d.ContactsSyncJobTest
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.R
import com.vk.im.ui.fragments.ChatFragment
import com.vk.im.ui.fragments.ContactsFragment
import com.vk.im.ui.fragments.DialogsFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The messages tab's "new message": the stand-in's friends, and a chat created with two of them, which opens. */
@RunWith(RobolectricTestRunner::class)
class ContactsScreenTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = ApiStandIn.stop(server)

    /**
     * Gathers text from every TextView, visible or not.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The row of [list] that shows [text], once there is one. */
    private fun row(root: View, list: RecyclerView, text: String): View? {
        var found: View? = null
        ApiStandIn.idleUntil {
            layout(root)
            // Matches by substring, so "Maria" finds the row with the full name.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { it.contains(text) } }
            found != null
        }
        return found
    }

    @Test
    fun friendsShowAndAChatWithTwoOfThemOpens() {
        val activity = ApiStandIn.launch()
        val tabs = activity.findViewById<BottomNavigationView>(com.vtosters.lite.R.id.bottom_navigation)
        // The selected item id is the index in MainActivity.TABS of the tab titled as the messages
        // tab.
        tabs.selectedItemId = MainActivity.TABS.indexOfFirst { it.title == com.vtosters.lite.R.string.messages_tab }
        ApiStandIn.idleUntil { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) is DialogsFragment }
        val dialogs = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as DialogsFragment
        // Fires the toolbar's new-message action directly, without a menu view.
        dialogs.requireView().findViewById<Toolbar>(R.id.vkim_dialogs_toolbar).menu.performIdentifierAction(R.id.vkim_new_msg_menu, 0)
        ApiStandIn.idleUntil { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) is ContactsFragment }
        val root = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)!!.requireView()
        val list = root.findViewById<RecyclerView>(R.id.vkim_recycler_view)

        val maria = row(root, list, "Maria Sokolova")
        val oleg = row(root, list, "Oleg Smirnov")
        assertTrue(maria != null && oleg != null)

        // This row switches the list into picking; the next two clicks select people instead of
        // opening chats.
        row(root, list, root.context.getString(R.string.vkim_contacts_create_chat))!!.performClick()
        row(root, list, "Maria Sokolova")!!.performClick()
        row(root, list, "Oleg Smirnov")!!.performClick()
        val toolbar = root.findViewById<Toolbar>(R.id.vkim_contacts_toolbar)
        // "Next" is hidden until people are picked, so it is pressed only once visible.
        ApiStandIn.idleUntil { toolbar.menu.findItem(R.id.vkim_contacts_next).isVisible }
        toolbar.menu.performIdentifierAction(R.id.vkim_contacts_next, 0)

        // The container's second child holds the new chat form; its list's first child holds the
        // title field.
        val users = root.findViewById<ViewGroup>(R.id.vkim_contacts_container).getChildAt(1).findViewById<RecyclerView>(R.id.vkim_recycler_view)
        assertTrue(row(root, users, "Maria") != null && row(root, users, "Oleg") != null)
        users.getChildAt(0).findViewById<EditText>(R.id.vkim_title).setText("Weekend trip")
        toolbar.menu.performIdentifierAction(R.id.vkim_new_chat_create, 0)

        ApiStandIn.idleUntil { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) is ChatFragment }
        val chat = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper)
        assertTrue(chat is ChatFragment)
        val dialogId = chat!!.requireArguments().getInt(NavigatorKeys.DIALOG_ID)
        val created = server.state.chats[dialogId]!!
        assertEquals("Weekend trip", created.get("title").asString)
        // User 100 joins the two picked people as a member of the created chat.
        assertEquals(setOf(100, 101, 102), created.getAsJsonArray("members").map { it.asInt }.toSet())
    }

    @Test
    fun theListsAllowActionStartsTheContactsSync() {
        // The permission, provider and its single row are all set before launch, so the sync can
        // read device contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(ContactsSyncJobTest.DeviceContacts::class.java, ContactsContract.AUTHORITY)
        ContactsSyncJobTest.DeviceContacts.rows = listOf(listOf(9, "Neighbour", "+7 999 000-09-09"))
        val activity = ApiStandIn.launch()
        Navigator(ContactsFragment::class.java).open(activity)
        ApiStandIn.idleUntil { activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) is ContactsFragment }
        val fragment = activity.supportFragmentManager.findFragmentById(com.vtosters.lite.R.id.fragment_wrapper) as ContactsFragment
        // CopyOnWriteArrayList, because events may arrive off the test thread while the test reads
        // the list.
        val states = CopyOnWriteArrayList<ContactSyncState>()
        // Subscribed before onRequestPermission, so no state the sync reports is missed.
        val events = ImEngineHolder.getInstance().observeEvents().ofType(OnContactsSyncStateChangedEvent::class.java).subscribe { states += it.syncState }
        fragment.onRequestPermission()
        ApiStandIn.idleUntil { ContactSyncState.DONE in states }
        events.dispose()
        // The whole list of states is the failure message, showing how far the sync got.
        assertTrue(states.toString(), ContactSyncState.DONE in states)
    }
}
