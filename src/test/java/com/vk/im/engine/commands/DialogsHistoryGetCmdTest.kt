/*
 * Loads the main dialog list from the network one page at a time, then reads it again from the
 * cache. The test checks dialog order, each dialog's latest message, paging by weight, and that
 * the extended command also returns the dialogs' user profiles.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.StandInRule
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.dialogs.DialogsHistoryExtGetCmd
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.MsgFromUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dialog list loaded page by page from the stand-in into storage, through the engine the App creates. */
@RunWith(RobolectricTestRunner::class)
class DialogsHistoryGetCmdTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Builds arguments for the main folder with the given start weight, page size and source; the
     * last two arguments stay false and null in every call here.
     */
    private fun args(since: Weight, limit: Int, source: Source) =
        DialogsHistoryGetArgs(since, DialogsFilter.MAIN, limit, source, false, null)

    @Test
    fun dialogsComeFromTheServerPageByPageAndThenFromTheCache() {
        val engine = ImEngineHolder.getInstance()
        val first = engine.submit(this, DialogsHistoryGetCmd(args(Weight.max(), 20, Source.NETWORK)))
        val ids = first.list.map { it.id }
        // The range check also requires both dialogs to be present. If 102 were missing, indexOf
        // would give -1, which lies outside the range; if 101 were missing, 0 until -1 would be
        // empty.
        assertTrue(ids.indexOf(102) in 0 until ids.indexOf(101))
        assertEquals("I sent you the photos.", (first.latestMsg.get(102) as MsgFromUser).body)

        // The next page starts below the given weight.
        val next = engine.submit(this, DialogsHistoryGetCmd(args(first.latestMsg.get(102).weight, 20, Source.CACHE)))
        // Starting at 102's latest weight leaves 102 out of the page and still reaches 101.
        assertTrue(102 !in next.list.map { it.id } && 101 in next.list.map { it.id })
        assertEquals("Yes, at seven.", (next.latestMsg.get(101) as MsgFromUser).body)

        // The ext command gives the same ids in the same order from the cache, together with the
        // profiles of the dialogs' users.
        val cached = engine.submit(this, DialogsHistoryExtGetCmd(args(Weight.max(), 20, Source.CACHE)))
        assertEquals(ids, cached.history.list.map { it.id })
        // The cached users form a sparse array, so their ids are collected with keyAt over its
        // indices.
        assertTrue(cached.profiles.users.cached.let { u -> (0 until u.size()).map { u.keyAt(it) } }.containsAll(listOf(101, 102)))
    }
}
