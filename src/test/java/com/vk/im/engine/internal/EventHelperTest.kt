package com.vk.im.engine.internal

import android.util.SparseArray
import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngine1
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.intListOf
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine's event helper posts what the storage holds for the ids it is given. */
@RunWith(RobolectricTestRunner::class)
class EventHelperTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
        RuntimeEnvironment.getApplication()
    }

    @After
    fun stop() = server.stop()

    private fun <T> run(block: (ImEnvironment) -> T): T = ImEngine1.get().submit(this, object : BaseImEngineCmd<T>() {
        override fun onExecute(env: ImEnvironment): T = block(env)
    })

    @Test
    fun groupAndDialogEventsCarryTheStoredValues() {
        // The group comes from the server into the cache; the dialog is stored as the long poll would.
        run { it.submitCommandDirect(this, GroupsGetByIdCmd(intListOf(1), Source.NETWORK)) }
        run { it.storageManager.dialogsStorage.entryStorageManager.put(listOf(DialogStorageModel(id = 420, countUnread = 3))) }

        val events = ImEngine1.get().observeEvents().filter { it.changerTag == TAG }.test()
        run { env ->
            env.eventHelper.onGroupUpdate(TAG, 1)
            env.eventHelper.onDialogSingleUpdate(TAG, 420)
            env.eventHelper.onUsersSparseUpdate(TAG, SparseArray<User>())
        }
        events.awaitCount(2, {}, 30_000)

        assertEquals(2, events.values().size)
        assertEquals("City News", (events.values()[0] as OnProfilesUpdateEvent).profiles.groups.getValue(1)!!.title)
        assertEquals(3, (events.values()[1] as OnDialogUpdateEvent).dialogs.getValue(420)!!.countUnread)
    }

    private companion object {
        const val TAG = "event-helper-test"
    }
}
