/*
 * Mutes and unmutes a group chat through the engine, then checks the push settings that the server
 * sends back. Each change first shows in the cache. The test then waits, locking the server's
 * state, until the server's silence map reflects it, and reloads the chat from the network to read
 * its server-side push settings.
 */
package com.vk.im.engine.commands

import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.StandInRule
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.runInEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A chat muted through the engine is muted on the server, and its state comes back with the chat from the server. */
@RunWith(RobolectricTestRunner::class)
class DialogsNotificationChangeTest {
    @get:Rule
    val standIn = StandInRule()

    private val chat = 2000000002

    /**
     * Sound follows the enabled flag, so muting also turns sound off.
     */
    private fun change(enabled: Boolean, until: Long) = ImEngineHolder.getInstance().submit(this,
        DialogsNotificationChangeViaBgCmd.Builder().setDialogId(chat).setNotifications(enabled, until).setUseSound(enabled).build())

    private fun serverPush() = runInEngine {
        // Inside an engine command the network load runs through submitCommandDirect; the stored
        // dialog's server push settings are read afterwards, and either !! fails the test if the
        // dialog or its settings are missing.
        it.submitCommandDirect(this, DialogsGetByIdCmd(chat, Source.NETWORK))
        it.storageManager.dialogsStorage.entryStorageManager.getById(chat)!!.pushSettingsServer!!
    }

    @Test
    fun aMutedChatComesBackMutedFromTheServer() {
        // The chat starts with notifications on, shown by disabledUntil being 0.
        assertEquals(0L, serverPush().disabledUntil)
        val now = System.currentTimeMillis()
        // 3 600 000 ms mutes the chat for one hour from now.
        change(false, now + 3_600_000L)
        // The cache reports the change at once, before the server has it.
        assertFalse(ImEngineHolder.getInstance().submit(this, DialogsGetByIdCmd(chat, Source.CACHE)).getValue(chat)!!.isNotificationsEnabled(now))
        // The server's own thread writes the silence map, so reads lock the same state object.
        ApiStandIn.idleUntil { synchronized(standIn.server.state) { standIn.server.state.silence.isNotEmpty() } }
        val muted = serverPush()
        assertFalse(muted.useSound)
        // The accepted range is 100 s on either side of now plus one hour: from now + 3 500 000 to
        // now + 3 700 000.
        assertTrue(muted.disabledUntil in now + 3_500_000L..now + 3_700_000L)

        // -1 mutes with no end, which the server records with disabled_forever set.
        change(false, -1L)
        ApiStandIn.idleUntil { synchronized(standIn.server.state) { standIn.server.state.silence.values.any { it.get("disabled_forever").asBoolean } } }
        assertEquals(-1L, serverPush().disabledUntil)

        // Enabling removes the chat from the server's silence map and brings disabledUntil back to
        // 0.
        change(true, 0L)
        ApiStandIn.idleUntil { synchronized(standIn.server.state) { standIn.server.state.silence.isEmpty() } }
        assertEquals(0L, serverPush().disabledUntil)
    }
}
