/*
 * Loads the account info from the network, then reads it again from storage, and checks that the
 * stored copy carries the server's data and is not expired. StandInRule provides the stub server
 * and the App.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.StandInRule
import com.vk.im.engine.commands.account.AccountInfoGetCmd
import com.vk.im.engine.models.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account's info comes from the server with the user's token (not waiting for the network by default), then from storage. */
@RunWith(RobolectricTestRunner::class)
class AccountInfoGetCmdTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theAccountsInfoIsLoadedSignedInAndKept() {
        val engine = ImEngineHolder.getInstance()
        // NETWORK asks the server; value is non-null only when the load produced info, and !!
        // fails the test otherwise.
        assertEquals("Ivan", engine.submit(this, AccountInfoGetCmd(Source.NETWORK)).value!!.firstName)
        // CACHE answers from storage alone, so its data proves the network load stored what it
        // got.
        val cached = engine.submit(this, AccountInfoGetCmd(Source.CACHE))
        assertEquals("79000000000", cached.value!!.phone)
        // The stored info counts as fresh right after the load.
        assertFalse(cached.isExpired())
    }
}
