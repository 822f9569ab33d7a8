/*
 * Runs a job manager whose public calls check state under the instance lock and then queue work on
 * a single-thread internal executor, so the job controller is created, initialized and released
 * only on that thread. start records the payload and subscribes to app-state changes. The
 * controller is built lazily on first need, dropped when the app state becomes RELEASED, and
 * rebuilt on FOREGROUND or BACKGROUND_STOPPED. submit, cancel and cancelAndAwait need a started,
 * unreleased instance. releaseImpl queues a teardown of the controller, the other executors and
 * storage, and releaseAndAwait blocks until that teardown counts down a latch.
 */
package com.vk.instantjobs.impl

import android.content.Context
import androidx.annotation.GuardedBy
import androidx.annotation.RestrictTo
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobLogLevel
import com.vk.instantjobs.InstantJobLogger
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.components.appstate.AppState
import com.vk.instantjobs.components.appstate.AppStateDetector
import com.vk.instantjobs.components.appstate.DefaultAppStateDetector
import com.vk.instantjobs.components.async.DefaultAsyncExecutor
import com.vk.instantjobs.g.a.DefaultSerializersProvider
import com.vk.instantjobs.internal.sleep.DefaultSleeper
import com.vk.instantjobs.g.c.DefaultStorageManager
import com.vk.instantjobs.internal.time.TimeProvider
import com.vk.instantjobs.utils.LoggerController
import com.vk.instantjobs.utils.ThrowableUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * started and released act as one-way flags: start succeeds once, release is final, and fields
 * marked GuardedBy are touched only while holding the instance lock.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class InstantJobManagerImpl(
    private val context: Context,
    private val appStateDetector: DefaultAppStateDetector,
    private val databaseName: String,
    private val instanceName: String,
    private val timeProvider: TimeProvider,
    logger: InstantJobLogger,
    logLevel: InstantJobLogLevel
) {
    private val serializersProvider = DefaultSerializersProvider()
    private val storageManager = DefaultStorageManager(context, databaseName)
    private val sleeper = DefaultSleeper()
    private val loggerController = LoggerController(logger, logLevel)
    private val appStateListener = AppStateListener()

    // Internal executor (only 1 thread) used to manage more specific executors and controller
    // Note that controller can be initialized/released only within this executor
    private val internalExecutorLazy = lazy(::createInternalExecutor)

    // Notify builder executor (only 1 thread)
    private val notifyBuilderExecutorLazy = lazy(::createNotifyBuilderExecutor)

    // Async executor.
    private val asyncExecutorLazy = lazy {
        DefaultAsyncExecutor(
            instanceName,
            logger
        )
    }

    /**
     * Null before first use and after each app-state release. It is set and cleared under the
     * lock, while its initialize and release calls run outside it.
     */
    @GuardedBy("this")
    private var controller: InstantJobController? = null

    /**
     * Stored by start and handed to every controller built afterwards, including ones rebuilt
     * after an app-state release.
     */
    @GuardedBy("this")
    private var payload: Any? = null

    @GuardedBy("this")
    private var started = false

    @GuardedBy("this")
    private var released = false
    /**
     * Counted down once, by the last step of the teardown task queued in releaseImpl.
     */
    private val releaseLatch = CountDownLatch(1)

    /**
     * Allowed before start and after release, since release resets started to false. The database
     * is deleted directly on the calling thread, not through the internal executor.
     */
    fun clearDatabase() {
        synchronized(this) {
            if (started) throw IllegalStateException("Cannot launch 'clear' when instance is started")
            logMessage("clear JobsManager")
            context.deleteDatabase(databaseName)
        }
    }

    fun <T : InstantJob> registerSerializer(
        clazz: Class<T>,
        serializer: InstantJobSerializer<T>
    ) {
        // Runs on the caller's thread without taking the instance lock.
        serializersProvider.register(clazz, serializer)
    }

    fun submit(job: InstantJob, cause: Throwable) {
        synchronized(this) {
            checkStarted()
            // The work is queued rather than run here, so this call returns before the job reaches
            // the controller. Queued tasks run in submission order because the executor has one
            // thread.
            submitToInternalExecutor {
                forwardError(cause)
                ensureController(cause).submit(job, cause)
            }
        }
    }

    fun start(payload: Any?, cause: Throwable) {
        synchronized(this) {
            if (released) throw IllegalStateException("Instance is released")
            if (started) throw IllegalStateException("Instance is already started")
            logMessage("start JobsManager with payload=${payload?.javaClass?.simpleName}")
            started = true
            this.payload = payload
            // Both listeners are added only here and removed only in releaseImpl, so
            // handleAppState is reached only between start and release.
            appStateDetector.addStateListener(loggerController)
            appStateDetector.addStateListener(appStateListener)
            // Creates and initializes the controller right after start, instead of waiting for the
            // first submit or app-state change.
            submitToInternalExecutor {
                forwardError(cause)
                ensureController(cause)
            }
        }
    }

    fun cancel(
        reason: String,
        cause: Throwable,
        condition: (InstantJob) -> Boolean
    ) {
        synchronized(this) {
            checkStarted()
            submitToInternalExecutor {
                forwardError(cause)
                ensureController(cause).cancel(reason, condition)
            }
        }
    }

    fun cancelAndAwait(
        reason: String,
        cause: Throwable,
        condition: (InstantJob) -> Boolean
    ) {
        // get() is called after the synchronized block exits, because the queued task enters
        // ensureController, which takes the same lock. Waiting while still holding the lock would
        // block both threads. Each handle returned by cancel is then awaited on the caller's
        // thread.
        synchronized(this) {
            checkStarted()
            submitToInternalExecutor {
                forwardError(cause)
                ensureController(cause).cancel(reason, condition)
            }
        }.get().forEach { it.await() }
    }

    @Throws(InterruptedException::class)
    fun releaseAndAwait() {
        releaseImpl()
        // Blocks until the queued teardown finishes. A repeated call returns early from
        // releaseImpl and then waits on the same latch.
        releaseLatch.await()
    }

    fun getDatabaseName(): String = databaseName

    private fun ensureController(throwable: Throwable): InstantJobController {
        // Initialize controller on the first use
        var justInitialized = false
        // Example: on the first call controller is null, so createController runs under the lock
        // and justInitialized becomes true. A later call gets the same instance and skips
        // initialize.
        return synchronized(this) {
            controller ?: createController().also {
                controller = it
                justInitialized = true
            }
        }.also { controller ->
            if (justInitialized) {
                controller.initialize(throwable)
            }
        }
    }

    private fun handleAppState(appState: AppState) {
        synchronized(this) {
            // App-state events arriving after release are dropped here, so the checkNotReleased
            // calls below do not throw on this path.
            if (released) return
            val throwable = ThrowableUtils.create(
                "by appState: $appState"
            )
            when (appState) {
                AppState.FOREGROUND,
                AppState.BACKGROUND_STOPPED -> {
                    // Lazy initializing controller
                    restoreControllerIfStarted(throwable)
                }
                // RELEASED only drops the current controller and the manager stays started. A
                // later FOREGROUND or BACKGROUND_STOPPED builds a new controller with the same
                // payload.
                AppState.RELEASED -> {
                    releaseControllerIfStarted()
                }
                AppState.UNKNOWN,
                AppState.BACKGROUND_RUNNING -> {
                    // No-op
                }
            }
        }
    }

    private fun <T> submitToInternalExecutor(functions: () -> T): Future<T> {
        // Submitting under the lock orders each submission against releaseImpl, which shuts the
        // executor down under the same lock. Once it is shut down, the executor rejects further
        // submissions.
        return synchronized(this) {
            val internalExecutor = getInternalExecutor()
            internalExecutor.submit<T> { functions.invoke() }
        }
    }

    private fun checkStarted() {
        synchronized(this) {
            if (released) throw IllegalStateException("Instance is released")
            if (!started) throw IllegalStateException("Instance is not started")
        }
    }

    private fun checkNotReleased() {
        synchronized(this) {
            if (released)  throw IllegalStateException("Instance is released")
        }
    }

    private fun logMessage(message: String) {
        loggerController.log(message)
    }

    private fun restoreControllerIfStarted(cause: Throwable) {
        synchronized(this) {
            checkNotReleased()
            if (started) {
                submitToInternalExecutor {
                    forwardError(cause)
                    ensureController(cause)
                }
            }
        }
    }

    private fun releaseControllerIfStarted() {
        synchronized(this) {
            checkNotReleased()
            if (started) {
                submitToInternalExecutor {
                    detachAndStopController()
                }
            }
        }
    }

    private fun releaseImpl() {
        synchronized(this) {
            if (released) return
            logMessage("release JobsManager")
            appStateDetector.removeStateListener(appStateListener)
            appStateDetector.removeStateListener(loggerController)
            started = false
            released = true
            submitToInternalExecutor {
                // The controller is released before the executors it was given are shut down, and
                // storage is closed after them. The latch is opened last, so releaseAndAwait
                // returns only after every step.
                detachAndStopController()
                getAsyncExecutor().shutdownAndAwait()
                shutdownExecutor(getNotifyBuilderExecutor())
                storageManager.close()
                releaseLatch.countDown()
            }
            // shutdown refuses new tasks but still runs everything already queued, including the
            // teardown just submitted, after which the internal thread exits.
            getInternalExecutor().shutdown()
        }
    }

    private fun detachAndStopController() {
        // The field is cleared under the lock, but release runs outside it, so a slow release does
        // not hold up synchronized callers. A null controller, never created or already detached,
        // is skipped.
        val controller = synchronized(this) {
            val controller = this.controller
            this.controller = null
            controller
        }
        controller?.release()
    }

    private fun shutdownExecutor(executor: ExecutorService) {
        // shutdownNow interrupts running tasks and discards queued ones. The wait of
        // Long.MAX_VALUE days is in effect unbounded.
        executor.shutdownNow()
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS)
    }

    private fun forwardError(throwable: Throwable) {
        // Hands the caller-supplied throwable to the app-state detector before the queued work
        // proceeds.
        appStateDetector.trackCause(throwable)
    }

    private fun createController(): InstantJobController {
        // Reads payload under the lock, so each controller gets the value set by start.
        synchronized(this) {
            return InstantJobController(
                context,
                getDatabaseName(),
                serializersProvider,
                appStateDetector,
                storageManager,
                getAsyncExecutor(),
                getNotifyBuilderExecutor(),
                timeProvider,
                sleeper,
                loggerController,
                payload
            )
        }
    }

    /**
     * Created on first submit through the lazy field, with a thread named after instanceName.
     */
    private fun createInternalExecutor() = Executors.newSingleThreadExecutor(
        object : ThreadFactory {
            override fun newThread(runnable: Runnable) : Thread{
                return Thread(runnable, "$instanceName-jobs-manager-internal")
            }
        }
    )

    private fun createNotifyBuilderExecutor() = Executors.newSingleThreadExecutor(
        object : ThreadFactory {
            override fun newThread(runnable: Runnable) : Thread{
                return Thread(runnable, "$instanceName-jobs-notify-builder")
            }
        }
    )

    private fun getAsyncExecutor(): DefaultAsyncExecutor = asyncExecutorLazy.value

    private fun getInternalExecutor(): ExecutorService = internalExecutorLazy.value

    private fun getNotifyBuilderExecutor(): ExecutorService = notifyBuilderExecutorLazy.value

    /**
     * Runs handleAppState on whatever thread the detector notifies from, and that method takes the
     * instance lock itself.
     */
    private inner class AppStateListener : AppStateDetector.StateListener {
        override fun onStateChanged(appState: AppState) {
            handleAppState(appState)
        }
    }
}
