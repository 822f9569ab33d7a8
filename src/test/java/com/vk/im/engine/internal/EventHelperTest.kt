/*
 * Checks that the event helper, given only ids, reads the group and the dialog from storage and
 * posts them as events. The group and dialog are stored first, then the event stream is
 * subscribed, and then the helper is called inside one engine command. The changer tag tells these
 * events apart from any others the engine posts.
 */
package com.vk.im.engine.internal

import android.util.SparseArray
import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.runInEngine
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.intListOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's event helper posts what the storage holds for the ids it is given. */
@RunWith(RobolectricTestRunner::class)
class EventHelperTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun groupAndDialogEventsCarryTheStoredValues() {
        // The group comes from the server into the cache; the dialog is stored as the long poll would.
        runInEngine { it.submitCommandDirect(this, GroupsGetByIdCmd(intListOf(1), Source.NETWORK)) }
        // Dialog 420 is stored with 3 unread, the value the dialog event must carry.
        runInEngine { it.storageManager.dialogsStorage.entryStorageManager.put(listOf(DialogStorageModel(id = 420, countUnread = 3))) }

        // The stream is subscribed before the helper runs, so no event is missed, and events from
        // other changers are dropped by the tag filter.
        val events = ImEngineHolder.getInstance().observeEvents().filter { it.changerTag == TAG }.test()
        runInEngine { env ->
            env.getEventHelper().onGroupUpdate(TAG, 1)
            env.getEventHelper().onDialogSingleUpdate(TAG, 420)
            env.getEventHelper().onUsersSparseUpdate(TAG, SparseArray<User>())
        }
        // Waits up to 30 s for the two expected events.
        events.awaitCount(2, {}, 30_000)

        // Exactly two events: by then the empty user sparse update has added none of its own. The
        // group event arrives before the dialog event.
        assertEquals(2, events.values().size)
        assertEquals("City News", (events.values()[0] as OnProfilesUpdateEvent).profiles.groups.getValue(1)!!.title)
        assertEquals(3, (events.values()[1] as OnDialogUpdateEvent).dialogs.getValue(420)!!.countUnread)
    }

    private companion object {
        const val TAG = "event-helper-test"
    }
}
