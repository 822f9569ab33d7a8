/*
 * Checks model rules that need no running engine. The tests cover how a stored dialog becomes a
 * dialog, that a message with an attach and a nested reply survives Serializer, that copies leave
 * their sources alone, that camera states have unique ids, and that a story attach keeps its
 * story's owner and narrative. Each test builds its models directly and asserts on the result.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer
import com.vk.dto.common.VideoFile
import com.vk.dto.stories.model.StoryEntry
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.camera.CameraState
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.utils.ImDialogsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsRulesTest {

    @Test
    fun dialogTakesLocalReadStateAndSettingsOverTheServers() {
        // The local read mark and unread count (120, 1) are expected to win over the server's
        // (100, 5), and the local push settings (false, -1) over the server's (true, 0).
        val stored = DialogStorageModel(
            id = 7, readTillInMsgVkId = 100, countUnread = 5, readTillInMsgVkIdLocal = 120, countUnreadLocal = 1,
            pushSettingsServer = PushSettings(true, 0), pushSettingsLocal = PushSettings(false, -1),
            unreadMentionMsgVkIds = listOf(110, 130), expireMsgVkIds = listOf(90, 125)
        )
        val dialog = ImDialogsUtils.instance.createDialog(stored, null, null)
        assertEquals(120, dialog.readTillInMsgVkId)
        assertEquals(1, dialog.countUnread)
        assertEquals(-1L, dialog.notificationsDisabledUntil)
        // With the read mark at 120, mention 110 and expiring 90 are dropped while 130 and 125
        // stay, so only ids above the effective read mark are expected.
        assertEquals(listOf(130), dialog.unreadMentionMsgVkIds)
        assertEquals(listOf(125), dialog.expireMsgVkIds)

        // A local read mark of 0 and no local push settings make the server's values apply: 100, 5
        // and the sound setting from PushSettings(true, 0).
        val serverOnly = ImDialogsUtils.instance.createDialog(stored.copy(readTillInMsgVkIdLocal = 0, pushSettingsLocal = null), null, null)
        assertEquals(100, serverOnly.readTillInMsgVkId)
        assertEquals(5, serverOnly.countUnread)
        assertTrue(serverOnly.notificationsIsUseSound)
    }

    @Test
    fun messageWithAttachAndNestedMessageSurvivesItsBlob() {
        val msg = MsgFromUser().apply {
            localId = 3; vkId = 44; dialogId = 7; time = 1000; from = Member(MemberType.USER, 100)
            body = "hello"; attachList.add(AttachImage().apply { localId = 9 })
        }
        // The reply nests a copy of the message itself, so the blob must hold a message inside a
        // message.
        msg.nestedList.add(NestedMsg(msg.copy(), NestedMsg.Type.REPLY))
        val read = Serializer.unmarshall<MsgFromUser>(Serializer.marshall(msg), MsgFromUser::class.java.classLoader)
        // Equality here compares the whole message, including its attach and nested list, through
        // the models' equals.
        assertEquals(msg, read)
        assertTrue(read!!.hasReply())
    }

    @Test
    fun copiesTakeNewDataWithoutChangingTheirSource() {
        val video = AttachVideo(VideoFile(100, 1))
        // Only the copy takes the new video's data, so the original must still read 100_1.
        video.copy().copyFrom(AttachVideo(VideoFile(200, 2)))
        assertEquals("100_1", "${video.ownerId}_${video.id}")

        val fwd = NestedMsg().apply { localId = 5; attachList = listOf(AttachImage().apply { localId = 6 }) }
        val pinned = PinnedMsg().apply { attachList.add(AttachImage().apply { localId = 7 }); nestedList.add(fwd) }
        var next = 100
        // The lambda hands out one new local id per call. Expected order: nested message 100, its
        // attach 101, then the pinned message's own attach 102.
        val copy = pinned.copyWithIdOffset { next++ }
        assertEquals(listOf(5, 6, 7), listOf(fwd.localId, fwd.attachList[0].localId, pinned.attachList[0].localId))
        assertEquals(listOf(100, 101, 102), listOf(copy.nestedList[0].localId, copy.nestedList[0].attachList[0].localId, copy.attachList[0].localId))
    }

    /**
     * The set of ids is as large as the list of states only when no two states share an id.
     */
    @Test
    fun cameraModesHaveDistinctIds() = assertEquals(CameraState.values().size, CameraState.values().map { it.id }.toSet().size)

    /** A story attach's owner is its story's (the stored attach row keeps it, as a replace looks it up by). */
    @Test
    fun storyAttachGivesItsStorysOwner() {
        val story = AttachStory(StoryEntry(id = 7, ownerId = -5))
        assertEquals(-5, story.ownerId)
        assertEquals(story.ownerId, story.attachType)
    }

    /** A narrative's story kept in a message's blob is still the narrative's. */
    @Test
    fun narrativeStorySurvivesItsAttachsBlob() {
        val story = StoryEntry(id = 7, ownerId = -5).apply { narrativeOwnerId = -5; narrativeId = 3 }
        val read = Serializer.unmarshall<AttachStory>(Serializer.marshall(AttachStory(story)), AttachStory::class.java.classLoader)!!.story
        assertTrue(read.isNarrative)
        assertEquals(listOf(-5, 3), listOf(read.narrativeOwnerId, read.narrativeId))
    }
}
