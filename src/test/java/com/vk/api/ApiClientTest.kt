/*
 * Checks the API client end to end against a local stub server under Robolectric. It covers an
 * engine command's round trip, how server error codes become exceptions, and Rx requests
 * delivering their answer or error. Each test gets a fresh server, started before it and stopped
 * after.
 */
package com.vk.api

import com.vk.api.groups.GroupsJoin
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.im.engine.internal.f.i.ServerTimeApiCmd
import com.vk.im.engine.internal.f.j.VideoDeleteApiCmd
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun engineCommandReachesTheStandInAndBack() {
        // The token comes from a lambda over the current account rather than a fixed string.
        val manager = ApiManager { VKAccountManager.getCurrent().accessToken }
        val millis = manager.execute(ServerTimeApiCmd())
        // The reply must lie within 5000 ms of the local clock, so it has to arrive as
        // milliseconds.
        assertTrue(Math.abs(millis - System.currentTimeMillis()) < 5000)
    }

    @Test
    fun serverErrorsBecomeVKApiExecutionException() {
        val signedOut = ApiManager { "not-a-token" }
        val authError = runCatching { signedOut.execute(ServerTimeApiCmd()) }.exceptionOrNull()
        // A bad token must give code 5. If no exception or another type was thrown, the cast fails
        // the test.
        assertEquals(5, (authError as VKApiExecutionException).code)

        val manager = ApiManager { VKAccountManager.getCurrent().accessToken }
        val unknown = runCatching { manager.execute(VideoDeleteApiCmd(1, 100, true)) }.exceptionOrNull() // no such video
        // Also checks that the exception names the API method that failed.
        assertEquals(100, (unknown as VKApiExecutionException).code)
        assertEquals("video.delete", unknown.apiMethod)
    }

    @Test
    fun requestsReachRxSubscribersWithTheirAnswerOrError() {
        assertTrue(GroupsJoin(2, false).toObservable().blockingFirst())
        // test().await() waits for the observable to finish, and errors().single() requires
        // exactly one error.
        val error = GroupsJoin(999, false).toObservable().test().await().errors().single()
        assertEquals(100, (error as VKApiExecutionException).code)
    }
}
