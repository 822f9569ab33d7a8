/*
 * Checks that writing a dialog's message-request status to storage raises OnMsgRequestChangedEvent
 * through the engine. A history load from the API server first stores dialog 101. The server is
 * stopped in finally, so a failing assertion does not leave it running.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.api.ApiStandIn
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryLoadMode
import com.vk.im.engine.events.OnMsgRequestChangedEvent
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** The stores tell their triggers what they write, through the engine the App creates. */
@RunWith(RobolectricTestRunner::class)
class StorageTriggersTest {

    @Test
    fun aStoredDialogsRequestStatusChangeIsTold() {
        val server = ApiStandIn.start()
        try {
            // Gets the application before ImEngineHolder is first used.
            RuntimeEnvironment.getApplication()
            val engine = ImEngineHolder.getInstance()
            // Loading dialog 101's history stores its dialog entry. put relies on that entry,
            // reading it with getById and !!.
            engine.submit(this, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
                .setDialogId(101).setMode(MsgHistoryLoadMode).setLimit(20).setSource(Source.ACTUAL).build()))
            // Writes each status as a separate put on a copy of the stored dialog with no pending
            // status, so every step is one write compared with the one before.
            fun put(vararg statuses: MsgRequestStatus) = engine.submit(this, object : BaseImEngineCmd<Unit>() {
                override fun onExecute(env: ImEnvironment) {
                    val entries = env.storageManager.dialogsStorage.entryStorageManager
                    val dialog = entries.getById(101)!!.copy(msgRequestStatusPending = null)
                    statuses.forEach { entries.put(listOf(dialog.copy(msgRequestStatus = it))) }
                }
            })
            // Written before subscribing, so the change into ACCEPTED is not counted.
            put(MsgRequestStatus.ACCEPTED)
            val changes = CopyOnWriteArrayList<OnMsgRequestChangedEvent>()
            // A CopyOnWriteArrayList, because events may be added from another thread while the
            // test reads the list.
            val events = engine.observeEvents().ofType(OnMsgRequestChangedEvent::class.java).subscribe { changes += it }
            // An unchanged status tells nothing; into the requests and out of them is told each time.
            put(MsgRequestStatus.ACCEPTED, MsgRequestStatus.PENDING, MsgRequestStatus.ACCEPTED)
            // The bus is serialized: an event posted while another thread emits is delivered later, by that thread.
            ApiStandIn.idleUntil { changes.size >= 2 }
            // Disposed before the assert, so no later event changes the list.
            events.dispose()
            // ACCEPTED to ACCEPTED tells nothing. ACCEPTED to PENDING and PENDING to ACCEPTED tell
            // one each, which makes two events, both for 101.
            assertEquals(listOf(101, 101), changes.map { it.dialogId })
        } finally {
            server.stop()
        }
    }
}
