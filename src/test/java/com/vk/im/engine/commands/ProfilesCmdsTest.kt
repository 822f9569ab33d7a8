/*
 * Drives profile, message-request, community-permission and friend-search commands through the
 * App's engine against the stub server, and checks both storage and the server's state. Several
 * commands change the server only in the background after they return, so those tests poll the
 * server's state every 50 ms up to a 30 s deadline before asserting. requestFrom102 prepares a
 * pending message request by writing to storage and to the server directly, before the request
 * tests run their commands.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.groups.GroupsCanSendToMeChangeCmd
import com.vk.im.engine.commands.requests.MsgRequestStatusChangeCmd
import com.vk.im.engine.commands.requests.MsgRequestStatusChangeForAllCmd
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.i.i.ExpireAllUsersCmd
import com.vk.im.engine.i.i.FriendsSearchCmd
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.toIntSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profiles, dialog counts and message requests through the engine the App creates, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfilesCmdsTest {
    @get:Rule
    val standIn = StandInRule()
    private val server get() = standIn.server

    /**
     * Builds a ProfilesGetCmd for the given users and groups; groups default to none, and each id
     * list becomes an IntSet.
     */
    private fun profiles(source: Source, vararg userIds: Int, groupIds: IntArray = intArrayOf()): ProfilesInfo {
        val ids = ProfilesIds(users = userIds.toList().toIntSet(), groups = groupIds.toList().toIntSet())
        return ImEngineHolder.getInstance().submit(this, ProfilesGetCmd(ProfilesInfoGetArgs.Builder().setIds(ids).setSource(source).build()))
    }

    @Test
    fun profilesLoadedFromTheServerAreCachedUntilExpired() {
        val engine = ImEngineHolder.getInstance()
        val events = engine.observeEvents().ofType(OnProfilesUpdateEvent::class.java).test()
        // Stored users (if any) count as stale now: the cache doesn't vouch for them.
        engine.submit(this, ExpireAllUsersCmd())
        // After the expiry, the cache source reports 101 and 102 as missed or expired, whichever
        // applies to each.
        assertTrue(profiles(Source.CACHE, 101, 102).users.collectMissedExpired().let { it.contains(101) && it.contains(102) })

        // ACTUAL fetches missing and expired profiles from the server (here users 101 and 102 and
        // group 1) and stores them.
        val loaded = profiles(Source.ACTUAL, 101, 102, groupIds = intArrayOf(1))
        assertEquals("Maria", loaded.users.getValue(101)!!.firstNameNom)
        assertEquals("City News", loaded.groups.getValue(1)!!.title)
        // Storing the profiles publishes at least one OnProfilesUpdateEvent, which is awaited for
        // up to 30 s.
        assertTrue(events.awaitCount(1, {}, 30_000).values().isNotEmpty())

        val cached = profiles(Source.CACHE, 101, 102)
        // Right after the load, the cache holds both users as present and fresh.
        assertFalse(cached.users.hasMissed() || cached.users.hasExpired())
        assertEquals("Oleg", cached.users.getValue(102)!!.firstNameNom)

        engine.submit(this, ExpireAllUsersCmd())
        // After the second expiry, the cached 101 reads as expired again.
        assertTrue(profiles(Source.CACHE, 101).users.isExpired(101))
        // ACTUAL loads the expired user again.
        assertFalse(profiles(Source.ACTUAL, 101).users.hasExpired())
        // The reload stored a fresh copy, so the cache no longer sees 101 as expired.
        assertFalse(profiles(Source.CACHE, 101).users.isExpired(101))
    }

    /** The dialog with 102 becomes a request (the stand-in has none of its own). */
    private fun requestFrom102() {
        val engine = ImEngineHolder.getInstance()
        // Loading the main dialogs first puts dialog 102 in storage; the next command's getById
        // needs it there.
        engine.submit(this, DialogsHistoryGetCmd(DialogsHistoryGetArgs(Weight.max(), DialogsFilter.MAIN, 20, Source.NETWORK, false, null)))
        engine.submit(this, object : BaseImEngineCmd<Unit>() {
            override fun onExecute(env: ImEnvironment) {
                val entries = env.storageManager.dialogsStorage.entryStorageManager
                // The entry is copied with the pending status and put back, which places the
                // dialog in the requests folder in storage.
                entries.put(listOf(entries.getById(102)!!.copy(msgRequestStatus = MsgRequestStatus.PENDING)))
            }
        })
        // The server's record for the pair 100:102 starts at 1; the tests below wait for it to
        // turn into 2 or 3.
        server.state.messageRequests["100:102"] = 1
    }

    @Test
    fun acceptedRequestLeavesTheRequestsAndReachesTheServer() {
        val engine = ImEngineHolder.getInstance()
        requestFrom102()
        fun requests() = engine.submit(this, DialogsHistoryGetCmd(
            DialogsHistoryGetArgs(Weight.max(), DialogsFilter.REQUESTS, 20, Source.CACHE, false, null))).list.map { it.id }
        // The cached requests folder lists 102 because of its pending status.
        assertTrue(102 in requests())

        engine.submit(this, MsgRequestStatusChangeCmd(102, MsgRequestStatus.ACCEPTED))
        // The status changes in storage before the command returns, so 102 leaves the requests
        // folder at once.
        assertTrue(102 !in requests())
        val deadline = System.currentTimeMillis() + 30_000
        // The server gets the change later. The loop waits up to 30 s for value 2, and the
        // assertion after it reports a timeout.
        while (server.state.messageRequests["100:102"] != 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(2, server.state.messageRequests["100:102"])
    }

    @Test
    fun communityAllowedToWriteIsPendingUntilTheServerTookIt() {
        val engine = ImEngineHolder.getInstance()
        // Allowing community 1 leaves a pending entry in group storage until the server has taken
        // the change.
        engine.submit(this, GroupsCanSendToMeChangeCmd(1, true))
        val deadline = System.currentTimeMillis() + 30_000
        // pending reads the group's pending entry through an engine command; null means nothing is
        // left waiting for the server.
        fun pending() = engine.submit(this, object : BaseImEngineCmd<Any?>() {
            override fun onExecute(env: ImEnvironment) = env.storageManager.groupsStorage.getPending(1)
        })
        while (pending() != null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue("100:1" in server.state.groupsAllowedToWrite)
        // Both waits share one deadline, so together they get 30 s.
        engine.submit(this, GroupsCanSendToMeChangeCmd(1, false))
        while ("100:1" in server.state.groupsAllowedToWrite && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse("100:1" in server.state.groupsAllowedToWrite)
    }

    @Test
    fun allRequestsRejectedReachTheServer() {
        requestFrom102()
        // awaitNetwork is set, yet the loop still polls until the server's record for 100:102
        // reads 3.
        ImEngineHolder.getInstance().submit(this, MsgRequestStatusChangeForAllCmd(MsgRequestStatus.REJECTED, awaitNetwork = true))
        val deadline = System.currentTimeMillis() + 30_000
        while (server.state.messageRequests["100:102"] != 3 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(3, server.state.messageRequests["100:102"])
    }

    @Test
    fun friendsSearchFindsAFriendByName() {
        // The query matches only user 101 among the friends the server returns.
        assertEquals(listOf(101), ImEngineHolder.getInstance().submit(this, FriendsSearchCmd("sokol", 10)).map { it.id })
    }
}
