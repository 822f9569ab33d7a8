package com.vk.im.engine.synchelper

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.vk.im.engine.ImEngineHolder
import com.vk.api.ApiStandIn
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.sync.ImBgSyncManager
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.im.engine.runInEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The sync helper that the App inits: the app's resume binds the sync service, which runs the engine's sync. */
@RunWith(RobolectricTestRunner::class)
class ImEngineSyncTest {
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun resumeRunsTheFullSyncAndAPauseStopsItAndTrimsTheCache() {
        val server = ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ImEngineSyncService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ImEngineSyncService::class.java.name), service.onBind(Intent()))
        // Bindings of earlier tests (the helper lives for the process) end with a pause's stop.
        ImEngineSyncHelper.onAppPause()
        idle(51)
        val engine = ImEngineHolder.getInstance()
        // 55 messages of a dialog outside the main list (its threshold: 50).
        runInEngine { env ->
            val msgs = (1..55).map { MsgFromUser().apply { vkId = 900_000 + it; dialogId = 310; time = it * 1000L; from = Member.fromUserId(310); body = "m$it" } }
            MsgHistoryFromServerMergeTask.Builder().setDialogId(310).setMsgList(msgs, 900_055).setLoadBefore(true).build().execute(env)
        }
        fun stored() = runInEngine { it.storageManager.msgsStorage.getHistoryMsgs(310, Weight.max(), Direction.BEFORE, 100) }.size
        assertEquals(55, stored())

        // What the app's lifecycle calls when its first activity starts and its last one stops.
        val syncEnded = engine.observeEvents().ofType(OnCacheInvalidateEvent::class.java)
            .filter { it.changerTag == ImBgSyncManager::class.java.simpleName }.test()
        ImEngineSyncHelper.onAppResume()
        idle()
        assertEquals(ImBgSyncMode.FULL, engine.bgSyncMode)
        ImEngineSyncHelper.onAppPause()
        idle(10)
        assertEquals(ImBgSyncMode.FULL, engine.bgSyncMode)
        idle(41)
        assertNull(engine.bgSyncMode)
        val deadline = System.currentTimeMillis() + 20_000
        while (stored() != 50 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(50, stored())
        runInEngine { it.storageManager.msgsStorage.deleteRange(310, Weight.min(), Weight.max()) }
        // The long poll's thread ends (its last wait breaks off with the server) before the next test syncs.
        server.stop()
        while (syncEnded.values().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    /** A stop unbinds every binding: one dropped before it connected, and one whose service went away. */
    @Test
    fun bindingsThatAreNotConnectedAreUnboundToo() {
        ApiStandIn.bindSyncService()
        val app = RuntimeEnvironment.getApplication()
        ImEngineSyncHelper.onAppPause()
        idle(51)
        // A companion's binding, dropped from the companions before it connects.
        val companions = ImEngineSyncHelper.companionAppPackageProvider
        ImEngineSyncHelper.companionAppPackageProvider = { listOf("com.example.companion") }
        ImEngineSyncHelper.onAppResume()
        val (own, companion) = shadowOf(app).boundServiceConnections.takeLast(2)
        ImEngineSyncHelper.companionAppPackageProvider = companions
        ImEngineSyncHelper.onAppResume()
        // The app's own binding connects, then its service goes away; a pause's stop follows.
        idle()
        own.onServiceDisconnected(ComponentName(app, ImEngineSyncService::class.java.name))
        ImEngineSyncHelper.onAppPause()
        idle(51)
        assertTrue(shadowOf(app).unboundServiceConnections.containsAll(listOf(own, companion)))
    }
}
