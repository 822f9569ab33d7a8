/*
 * Votes in a poll and checks that the stored message picks up the result. The test loads dialog
 * 102's history so its poll is stored, votes through the poll holder's handler and waits for the
 * engine's attach-update event. It then checks that the stored poll carries the vote under the
 * same local id and that the stub server recorded it.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.StandInRule
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.runInEngine
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPollHolder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A vote in a chat's poll: once the server counts it, the voted poll replaces the stored one in the message (ReplaceMsgsAttachesJob). */
@RunWith(RobolectricTestRunner::class)
class AttachReplaceViaBgCmdTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Reads up to 50 messages of dialog 102, going back from the newest weight, and expects
     * exactly one poll among the attachments of user messages; single() fails if there is none or
     * several.
     */
    private fun storedPoll() = runInEngine { env ->
        env.storageManager.msgsStorage.getHistoryMsgs(102, com.vk.im.engine.models.Weight.max(), com.vk.im.engine.models.Direction.BEFORE, 50)
            .filterIsInstance<MsgFromUser>().flatMap { it.attachList }.filterIsInstance<AttachPoll>().single()
    }

    @Test
    fun theVotedPollReplacesTheStoredOne() {
        val engine = ImEngineHolder.getInstance()
        engine.submit(this, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder().setDialogId(102).setLimit(50).setSource(Source.NETWORK).build()))
        val before = storedPoll()
        // Right after the load, the stored poll has no answers chosen.
        assertEquals(emptyList<Int>(), before.poll.answerIds)

        // The subscription starts before the vote, so the update event cannot be missed.
        val updated = engine.observeEvents().ofType(OnAttachUpdateEvent::class.java).test()
        MsgPartPollHolder.PollVoteHandler.vote(before.poll.withVote(listOf(2)))
        // Waits up to 30 s for the replacement to be reported.
        updated.awaitCount(1, {}, 30_000)

        val after = storedPoll()
        assertEquals(listOf(2), after.poll.answerIds)
        // Equal local ids show the attachment was replaced inside the existing message, not stored
        // as a new one.
        assertEquals(before.localId, after.localId)
        // The server's only poll records answer 2 under key 100.
        assertEquals(listOf(2), standIn.server.state.pollVotes.values.single()[100])
    }
}
