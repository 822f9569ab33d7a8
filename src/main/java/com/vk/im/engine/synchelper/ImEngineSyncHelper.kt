/*
 * Drives background sync of the messaging engine across this app and its companion apps by binding
 * to each package's ImEngineSyncService and sending it start and stop commands through a
 * SyncCmdWriter. Lifecycle and push entry points go through startSync or stopAfter; a start
 * cancels any pending delayed stop, records the mode, binds this package and every companion, and
 * drops bindings to other packages that are no longer listed. Bindings are tracked per package in
 * connections, and a writer only exists once the service has connected, so the last start cause is
 * stored and replayed from setWriter. Delayed stops are posted to the main looper under one token,
 * so each new start or stop replaces the pending one. init must run before any other call, since
 * the lateinit fields and the lazy package name are read throughout.
 */
package com.vk.im.engine.synchelper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import core.app.lifecycle.AppLifecycleDispatcher
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.sync.ImBgSyncMode
import java.util.concurrent.TimeUnit

/**
 * Привязывается к ImEngineSyncService текущего приложения и приложений-компаньонов
 * и управляет их фоновой синхронизацией.
 */
@SuppressLint("StaticFieldLeak")
internal object ImEngineSyncHelper {

    /**
     * таймаут для push-стартов
     */
    private val pushSyncTimeoutMs = TimeUnit.SECONDS.toMillis(8)
    /**
     * таймаут для pause-стартов
     */
    private val pauseSyncTimeoutMs = TimeUnit.SECONDS.toMillis(50)

    /**
     * Set by init; reading any of these lateinit fields before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var imEngine: ImEngine
    /**
     * Called again on every start, so the companion list can change between starts; packages it
     * stops returning are unbound at the next start.
     */
    lateinit var companionAppPackageProvider: () -> Collection<String>

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared token for the delayed stop, so cancelPendingStop can remove that callback without
     * touching other messages on the main handler.
     */
    private val handlerToken = Any()

    private val currentAppPackage by lazy { context.packageName }

    /**
     * Only the current app's own service receives this mode; bgSyncModeFor sends LITE to every
     * other package.
     */
    @GuardedBy("this")
    private var bgSyncMode = ImBgSyncMode.FULL

    /**
     * Keyed by package name; an entry exists from bindService until it is removed in
     * applyBgSyncMode or cleared in stopAllBindings, whether or not the service has connected.
     */
    @GuardedBy("this")
    private val connections = mutableMapOf<String, ConnectionInfo>()

    /**
     * startPushSync uses this to skip a push start while any binding exists, e.g. in the
     * foreground or inside the pause window.
     */
    val hasConnections: Boolean
        @AnyThread get() = synchronized(this) { connections.isNotEmpty() }

    /**
     * bound and writer are set on connect and cleared on disconnect; cause keeps the last start
     * cause so it can be resent once a writer arrives.
     */
    private class ConnectionInfo(val connection: ServiceConnection, var bound: Boolean, var writer: SyncCmdWriter?, var cause: SyncStartCause?)
    private class BindingConnection : ServiceConnection {
        /**
         * Looks the entry up by the connected component's package, so one connection class serves
         * every bound package.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) = setWriter(name.packageName, SyncCmdWriter(binder))
        override fun onServiceDisconnected(name: ComponentName) = clearWriterOf(name.packageName)
    }

    @SuppressLint("RestrictedApi")
    @AnyThread
    fun init(context: Context, imEngine: ImEngine, companionAppPackageProvider: () -> Collection<String>): Unit = synchronized(ImEngineSyncHelper) {
        ImEngineSyncHelper.context = context
        ImEngineSyncHelper.imEngine = imEngine
        ImEngineSyncHelper.companionAppPackageProvider = companionAppPackageProvider
        AppLifecycleDispatcher.instance.addListener(object : AppLifecycleDispatcher.Listener {
            override fun onAppForeground(activity: Activity) = onAppResume()
            override fun onAppBackground() = onAppPause()
        })
    }

    @JvmStatic
    @AnyThread
    fun onPush() = synchronized(ImEngineSyncHelper::class.java) {
        startPushSync()
    }

    @JvmStatic
    @AnyThread
    fun onAppResume() = synchronized(ImEngineSyncHelper::class.java) {
        startSync(ImBgSyncMode.FULL, SyncStartCause.APP_RESUME)
    }

    @JvmStatic
    @AnyThread
    fun onAppPause() = synchronized(ImEngineSyncHelper::class.java) {
        // Example: going to the background posts stopAll 50 s ahead; returning within that time
        // cancels it in startSync, so the bindings are kept.
        stopAfter(pauseSyncTimeoutMs, SyncStopCause.APP_PAUSE)
    }

    @JvmStatic
    @AnyThread
    private fun startPushSync() = synchronized(ImEngineSyncHelper::class.java) {
        // With bindings present a push neither starts LITE sync nor schedules the 8 s stop, so it
        // cannot cut short a running session.
        if (!hasConnections) {
            startSync(ImBgSyncMode.LITE, SyncStartCause.PUSH)
            stopAfter(pushSyncTimeoutMs, SyncStopCause.PUSH)
        }
    }

    private fun startSync(bgSyncMode: ImBgSyncMode, cause: SyncStartCause) = synchronized(ImEngineSyncHelper) {
        // Cancels first so a stop scheduled by an earlier pause or push cannot tear down the
        // bindings this start sets up.
        cancelPendingStop()
        applyBgSyncMode(bgSyncMode, cause)
    }

    private fun stopAfter(delayMs: Long, cause: SyncStopCause) = synchronized(ImEngineSyncHelper) {
        cancelPendingStop()
        // A zero or negative delay stops at once; otherwise the stop runs later on the main
        // thread.
        if (delayMs <= 0) stopAll(cause)
        else stopDelayed(delayMs, cause)
    }

    private fun stopDelayed(delayMs: Long, cause: SyncStopCause): Unit = synchronized(ImEngineSyncHelper) {
        cancelPendingStop()
        val token = handlerToken
        val uptimeMillis = SystemClock.uptimeMillis()
        // The target time is on the uptime clock, which does not advance during deep sleep, so the
        // delay can stretch while the device sleeps.
        mainHandler.postAtTime({ stopAll(cause) }, token, uptimeMillis + delayMs)
    }

    private fun cancelPendingStop() = synchronized(ImEngineSyncHelper) {
        mainHandler.removeCallbacksAndMessages(handlerToken)
    }

    private fun stopAll(cause: SyncStopCause) = synchronized(ImEngineSyncHelper) {
        cancelPendingStop()
        stopAllBindings(cause)
    }

    private fun applyBgSyncMode(bgSyncMode: ImBgSyncMode, cause: SyncStartCause) = synchronized(ImEngineSyncHelper) {
        this.bgSyncMode = bgSyncMode
        // bindPackage does nothing for an existing entry, so a repeated start only resends
        // startSync; for a new binding the writer is still null, so notifyStarted just records the
        // cause and setWriter sends it later.
        bindPackage(currentAppPackage)
        notifyStarted(currentAppPackage, cause)

        val companions = companionAppPackageProvider()
        // Включаем синхронизацию, для каждой "компаньён" приложения
        for (companion in companions) {
            bindPackage(companion)
            notifyStarted(companion, cause)
        }

        // Разрываем окончательно связи с не "компаньон" приложениями,
        // если такие остались, но их не оказалось в списке компаньонов
        val packagesToRemove = mutableListOf<String>()
        // Collected first and removed in a second loop, because removing from connections while
        // iterating its keys would throw ConcurrentModificationException.
        for (p in connections.keys) {
            // The current app's own package never matches the first condition, so it is never
            // removed here.
            if (p.isNotCompanion() && !companions.contains(p)) {
                packagesToRemove.add(p)
            }
        }
        for (p in packagesToRemove) {
            notifyStopped(p, SyncStopCause.EXCLUDED_FROM_COMPANION)
            unbindPackage(p, removeConnections = true)
        }
    }

    private fun bindPackage(packageName: String) = synchronized(ImEngineSyncHelper) {
        if (!connections.containsKey(packageName)) {
            val intent = Intent()
            // Targets the service class of the same name inside the given package, i.e. that app's
            // own copy of ImEngineSyncService.
            intent.component = ComponentName(packageName, ImEngineSyncService::class.java.canonicalName!!)
            val connection = BindingConnection()
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

            // Recorded right after bindService whatever it returns, with no writer and no cause
            // yet.
            connections[packageName] = ConnectionInfo(connection, false, null, null)
        }
    }

    private fun setWriter(packageName: String, writer: SyncCmdWriter): Unit = synchronized(ImEngineSyncHelper) {
        // сохранить привязку от пакета
        connections[packageName]?.run {
            this@run.bound = true
            this@run.writer = writer
            // уведомить
            this@run.cause?.also {
                notifyStarted(packageName, it)
            }
        }
    }

    private fun clearWriterOf(packageName: String): Unit = synchronized(ImEngineSyncHelper) {
        connections[packageName]?.run {
            // The entry stays, so if the service connects again setWriter fills it and resends the
            // stored cause.
            this.bound = false
            this.writer = null
        }
    }

    private fun notifyStarted(packageName: String, cause: SyncStartCause): Unit = synchronized(ImEngineSyncHelper) {
        connections[packageName]?.run {
            this.cause = cause
            // Without a writer the call is skipped, but the cause stays stored for setWriter.
            this.writer?.startSync(currentAppPackage, bgSyncModeFor(packageName), cause)
        }
    }

    private fun notifyStopped(packageName: String, cause: SyncStopCause) {
        // Does nothing for a package without a connected writer.
        connections[packageName]?.writer?.stopSync(currentAppPackage, cause)
    }

    private fun unbindPackage(packageName: String, removeConnections: Boolean) = synchronized(ImEngineSyncHelper) {
        connections[packageName]?.run {
            // A binding holds from bindService on, whether or not it has connected (or its service
            // has gone away), so it is always unbound.
            context.unbindService(connection)
            this.bound = false
        }
        // stopAllBindings passes false because it is iterating over the map's keys and clears the
        // map afterwards.
        if (removeConnections) {
            connections.remove(packageName)
        }
    }

    private fun bgSyncModeFor(packageName: String) = synchronized(ImEngineSyncHelper) {
        // Example: after a FULL start, this app's own service gets FULL while a companion gets
        // LITE.
        if (packageName.isNotCompanion()) ImBgSyncMode.LITE
        else bgSyncMode
    }

    private fun stopAllBindings(cause: SyncStopCause) = synchronized(ImEngineSyncHelper) {
        // уведомим, что всё
        for (p in connections.keys) {
            notifyStopped(p, cause)
            unbindPackage(p, removeConnections = false)
        }
        // чистим коннекты
        connections.clear()
    }

    /**
     * True for any package other than the current app's own, companion packages included.
     */
    private fun String.isNotCompanion() = this != currentAppPackage
}
