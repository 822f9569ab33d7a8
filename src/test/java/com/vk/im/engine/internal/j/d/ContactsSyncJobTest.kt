/*
 * Runs ContactsSyncJob on the engine, with a content provider registered under the contacts
 * authority that serves rows set by the tests, and waits for its sync state events. Each sync
 * clears the recorded states, subscribes, submits the job from inside an engine command and polls
 * until DONE or FAILED. One test imports two contacts, sees one matched to a server user, then
 * removes the other and finds the server keeps only the remaining one. The other test denies the
 * contacts permission. After each test the rows are emptied and the stored matches undone.
 */
package com.vk.im.engine.internal.j.d

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.vk.im.engine.StandInRule
import com.vk.im.engine.runInEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.contacts.ContactsGetAllCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.ContactSyncState
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The device's contacts imported to the server and matched to its users, through the engine the App creates. */
@RunWith(RobolectricTestRunner::class)
class ContactsSyncJobTest {
    @get:Rule
    val standIn = StandInRule()
    private val server get() = standIn.server
    private val engine get() = ImEngineHolder.getInstance()
    /**
     * Written by the event subscription and read by the polling loop; a copy-on-write list lets
     * both use it at the same time.
     */
    private val states = CopyOnWriteArrayList<ContactSyncState>()

    /** The device's contacts provider: the phones of [rows] (contact id, name, phone). */
    class DeviceContacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // Each requested column takes the row's value by name, and a column outside the
                // three gives null.
                rows.forEach { row -> addRow(projection!!.map { mapOf(Phone.CONTACT_ID to row[0], Phone.DISPLAY_NAME to row[1], Phone.NUMBER to row[2])[it] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Kept in the companion, so the provider instance Robolectric creates sees what a test
             * set. It is shared by all tests and emptied after each one.
             */
            var rows = listOf<List<Any>>()
        }
    }

    @Before
    fun start() {
        // Registered under ContactsContract.AUTHORITY before each test, so the job's phone queries
        // reach DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
    }

    /** The App's engine runs for the whole run: the device's contacts go again and the user loses the contact's name, which later tests would show for him. */
    @After
    fun removeContacts() {
        DeviceContacts.rows = emptyList()
        // With no rows, this sync tells the server the contacts are gone.
        sync()
        runInEngine { env ->
            env.storageManager.contactsStorage.save(env.storageManager.contactsStorage.getAll().map { it.copy(userId = null) })
            // Resets user 102, the one the import matched, in the user storage.
            env.storageManager.usersStorage.updateContact(102, null, null)
        }
    }

    private fun sync(): ContactSyncState {
        // Cleared first, so the value returned is this sync's last state.
        states.clear()
        // Subscribed before the job is submitted, so the early SYNCING state is not missed.
        val events = engine.observeEvents().ofType(OnContactsSyncStateChangedEvent::class.java).subscribe { states += it.syncState }
        engine.submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) = env.jobManager.submit(ContactsSyncJob())
        })
        val deadline = System.currentTimeMillis() + 30_000
        // Waits up to 30 s, polling every 50 ms, for either end state.
        while (states.none { it == ContactSyncState.DONE || it == ContactSyncState.FAILED } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        events.dispose()
        // If no state arrived in time, last() on the empty list throws NoSuchElementException and
        // the test fails.
        return states.last()
    }

    @Test
    fun deviceContactsAreImportedMatchedAndTheirRemovalTold() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        DeviceContacts.rows = listOf(listOf(7, "Oleg S.", "+7 999 000-01-02"), listOf(8, "Plumber", "+7 999 555-55-55"))
        assertEquals(ContactSyncState.DONE, sync())
        // SYNCING comes first, before the final DONE.
        assertEquals(ContactSyncState.SYNCING, states.first())
        val contacts = engine.submit(this, ContactsGetAllCmd(Source.CACHE)).associateBy { it.name }
        // The first row's phone matches server user 102. The second row matches no one and stays
        // without a user id.
        assertEquals(102, contacts.getValue("Oleg S.").userId)
        assertEquals(null, contacts.getValue("Plumber").userId)

        DeviceContacts.rows = DeviceContacts.rows.take(1)
        assertEquals(ContactSyncState.DONE, sync())
        // After the second row is dropped, the server's contacts for user 100 hold only the first
        // row's name.
        assertEquals(listOf("Oleg S."), server.state.contacts.getValue(100).values.map { it.get("name").asString })
    }

    @Test
    fun withoutThePermissionTheSyncFails() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS)
        // Without READ_CONTACTS the job reports FAILED.
        assertEquals(ContactSyncState.FAILED, sync())
    }
}
