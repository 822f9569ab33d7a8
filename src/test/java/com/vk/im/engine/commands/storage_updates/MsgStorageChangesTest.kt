/*
 * Checks that messages saved straight into the message storage get their delayed jobs. The message
 * with deleteTtl set disappears from storage, and the one with expireTtl set becomes expired. Both
 * are saved in one engine command, then the storage is polled from outside until both changes show
 * or time runs out.
 */
package com.vk.im.engine.commands.storage_updates

import com.vk.im.engine.StandInRule
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.runInEngine
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's storage-changes listener schedules the delayed jobs of the messages that were written. */
@RunWith(RobolectricTestRunner::class)
class MsgStorageChangesTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun storedMessageWhoseTimeToLiveEndedIsDeletedAndAnExpiringOneExpires() {
        val time = System.currentTimeMillis() - 2000
        val (gone, expiring) = runInEngine { env ->
            fun save(msg: MsgFromUser) = msg.apply {
                // A fresh local id comes from the system storage, and save returns it so the later
                // reads go by local id.
                localId = env.storageManager.systemStorage.generateId()
                dialogId = 320
                this.time = time
                syncState = MsgSyncState.DONE
                env.storageManager.msgsStorage.save(this)
            }.localId
            // Distinct vkIds 1 and 2 keep the two messages apart in the same dialog.
            save(MsgFromUser().apply { vkId = 1; deleteTtl = 1000 }) to save(MsgFromUser().apply { vkId = 2; expireTtl = 1000 })
        }
        fun stored(localId: Int) = runInEngine { it.storageManager.msgsStorage.getByLocalId(localId) }
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 50 ms for up to 20 s. A missing expiring message counts as not yet expired,
        // so the loop keeps waiting instead of stopping early.
        while ((stored(gone) != null || stored(expiring)?.isExpired != true) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertNull(stored(gone))
        assertTrue(stored(expiring)!!.isExpired)
    }
}
