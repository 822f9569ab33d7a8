/*
 * Connects a Robolectric test to the stub server and to the app's process-wide parts. start
 * launches the server, writes its host and port into the system properties that ApiConfig reads,
 * and resets the double-tap lock. launch and bindSyncService record the activities and the sync
 * service they create, and stop must run after them: it tears both down, stops the server and
 * waits for engine commands still in flight. The other helpers reach private singletons by
 * reflection, because these live for the whole process, and drive the main looper for waits and
 * taps.
 */
package com.vk.api

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.vk.api.base.ApiConfig
import com.vk.mediastore.MediaStorage
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Starts the server's stand-in (stubs/) on a free port of 127.0.0.1 and points the API client at it
 * (and opens the app's double-tap lock).
 */
object ApiStandIn {
    /**
     * Port 0 lets the server pick a free port, and it.port() then reports the one it took; the two
     * system properties carry that host and port to ApiConfig.
     */
    fun start(): StubServer = StubServer.start(0).also {
        System.setProperty(ApiConfig.HOST_PROPERTY, "127.0.0.1")
        System.setProperty(ApiConfig.PORT_PROPERTY, it.port().toString())
        // Each test's clock starts over: a tap of the test before must not lock this one's first tap.
        openClickLock()
    }

    /** [start] and [bindSyncService]. */
    fun startForApp(): StubServer = start().also { bindSyncService() }

    /**
     * Holds the controller of every activity launch made, in launch order; stop walks this list
     * and then empties it.
     */
    private val launched = ArrayList<ActivityController<MainActivity>>()

    /** Launches the app's MainActivity (with [intent], if given); [stop] destroys it again (one left alive keeps its screens' lists and players after its test). */
    fun launch(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched += it }.get()

    /**
     * Destroys the activities [launch] made and the sync service [bindSyncService] made, then stops [server] and waits
     * for the engine's commands still running: a screen's load answered before the stop stores what it loaded (a test's
     * clean-up of storage comes after them).
     */
    fun stop(server: StubServer) {
        // Each activity goes through pause, stop and destroy in that order, the same lifecycle
        // Android runs, so its screens do not stay alive into the next test.
        launched.forEach { it.pause().stop().destroy() }
        // Emptying the list keeps the next test's stop from destroying these activities a second
        // time.
        launched.clear()
        // The service stops the engine's sync and drops later commands; the next start binds anew.
        syncService?.onDestroy()
        // The helper's bindings are dropped only when a real service ran; syncService is then
        // cleared so a later stop does not destroy the same service again.
        if (syncService != null) dropSyncBindings()
        syncService = null
        server.stop()
        // The wait scans the stack of every live thread and holds until no frame belongs to a
        // createTask method of the engine's TaskExecutor. It gives up after idleUntil's 30 s
        // limit.
        idleUntil { Thread.getAllStackTraces().values.none { frames -> frames.any { it.className == "com.vk.im.engine.internal.TaskExecutor" && it.methodName.startsWith("createTask") } } }
        // the player's video cache lives for the process: what the test's screens played goes
        MediaStorage.getVideoCache().clear()
    }

    /** The app's sync service that [bindSyncService] made to run the engine's sync; [stop] ends it. */
    private var syncService: Service? = null

    /**
     * Lets an activity bind the engine's sync service: Robolectric hands a bound connection a null component unless told which one answers.
     * With [sync], the app's own ImEngineSyncService answers and runs the engine's sync (long poll, account sync) while the app is
     * in front, until [stop]; else a bare binder, and no sync runs.
     */
    fun bindSyncService(sync: Boolean = false) {
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService")
        // Without sync, a plain Binder answers the bind, so a screen that binds gets a connection
        // but no engine sync starts.
        val binder = if (!sync) Binder() else {
            // The helper binds once a process: it binds again, to this service.
            dropSyncBindings()
            // setupService creates the service and runs its onCreate. Its onBind result for an
            // empty Intent becomes the binder every later bind receives, and the service is kept
            // so that stop can destroy it.
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupService(Class.forName(name.className) as Class<Service>).also { syncService = it }.onBind(Intent())
        }
        // Registers the name and binder with the shadow application, so the app's bindService
        // calls resolve to them instead of to a null component.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder)
    }

    /** Forgets the sync helper's bindings (it lives for the process), so that its next start binds anew. */
    private fun dropSyncBindings() {
        // The helper is a Kotlin object: its static INSTANCE field holds the singleton, and that
        // singleton's private connections map is emptied in place.
        val helper = Class.forName("com.vk.im.engine.synchelper.ImEngineSyncHelper")
        (helper.getDeclaredField("connections").apply { isAccessible = true }.get(helper.getField("INSTANCE").get(null)) as MutableMap<*, *>).clear()
    }

    /** Opens the app's double-tap lock: it is kept across tests while each test's clock starts over. */
    fun openClickLock() = Class.forName("com.vk.extensions.ViewExtKt").getDeclaredField("lastUnlockedClick").apply { isAccessible = true }.setLong(null, 0L)

    /** Drops listeners a test gave the app's AppStateTracker: the App's tracker keeps them for the rest of the run. */
    fun removeAppStateListeners(which: (Any?) -> Boolean) {
        // tracker is a static field on AppStateTracker; its private listeners list is filtered in
        // place, so listeners that which does not match stay registered.
        val tracker = Class.forName("com.vk.common.AppStateTracker").getDeclaredField("tracker").apply { isAccessible = true }.get(null)
        (tracker.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(tracker) as MutableList<*>).removeAll(which)
    }

    /** Runs the main looper until the server's answer has arrived and the condition holds (up to 30 s). */
    fun idleUntil(condition: () -> Boolean) {
        // 3000 rounds, each with a 10 ms sleep and a main-looper idle, give the 30 s limit. If the
        // condition never holds, the loop just ends without failing, and the caller's next
        // assertion reports it.
        for (i in 0 until 3000) {
            // The condition is checked before each round, so one that already holds returns
            // without idling at all.
            if (condition()) return
            Thread.sleep(10)
            // Idling runs the tasks posted to the main thread, such as answers from the server,
            // which is what lets the condition change between checks.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A finger's tap (down, up) on the laid-out window at character [at] of [text] (a test under GraphicsMode NATIVE: a link finds its span by the real text metrics). */
    fun tapText(text: TextView, at: Int) {
        // Runs pending main-thread work first, so the view tree reflects the current text before
        // it is measured.
        shadowOf(Looper.getMainLooper()).idle()
        text.rootView.apply {
            // The root is measured and laid out at its current size, then drawn into a throwaway
            // ARGB_8888 bitmap. This gives the TextView a layout and real positions under native
            // graphics before the touch point is computed.
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(0, 0, width, height)
            draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
        }
        val line = text.layout.getLineForOffset(at)
        val window = IntArray(2).also { text.getLocationInWindow(it) }
        // The touch point is the glyph's left edge plus 2 px, in window coordinates. For a view at
        // (0, 100) with 8 px padding and the character at horizontal 40: x = 0 + 8 + 40 + 2 = 50.
        val x = window[0] + text.totalPaddingLeft + text.layout.getPrimaryHorizontal(at) + 2
        // y is the middle of the character's line. For the same view, with the line running from 0
        // to 20: y = 100 + 8 + 10 = 118.
        val y = window[1] + text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f
        // Both events share one down time, and the up comes 50 ms later, well within a tap rather
        // than a long press.
        val t = SystemClock.uptimeMillis()
        text.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        text.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Idling afterwards lets the work the tap posted run before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
