/*
 * Forwards each public operation to an InstantJobManagerImpl, first capturing a throwable whose
 * stack trace records where the call came from. The companion holds process-wide state under its
 * own monitor: the init flag, one app-state detector shared by every manager, the default manager,
 * and a map of created managers keyed by database name. initialize must run once, on the main
 * thread, before instance, getDefaultInstance or create. Each of those throws
 * IllegalStateException otherwise, and a second initialize also throws.
 */
package com.vk.instantjobs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import androidx.annotation.GuardedBy
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.vk.instantjobs.components.appstate.DefaultAppStateDetector
import com.vk.instantjobs.internal.time.DefaultTimeProvider
import com.vk.instantjobs.internal.time.TimeProvider
import com.vk.instantjobs.impl.InstantJobManagerImpl
import com.vk.instantjobs.utils.LogCatLogger
import com.vk.instantjobs.utils.NotificationUtils
import com.vk.instantjobs.utils.ThrowableUtils
import java.util.concurrent.ConcurrentHashMap

class InstantJobManager private constructor(
    private val impl: InstantJobManagerImpl
) {

    /**
     * Создание искусственного реплейсабле-эксепшена для того чтобы заполнить стектрейс.
     */
    fun createThrowable(action: String? = null, cause: Throwable? = null, framesToSkip: Int = 1): Throwable {
        return ThrowableUtils.create(action, cause, framesToSkip)
    }

    /**
     * Only clears the database; the manager stays in the instances map.
     */
    fun shutdown() {
        impl.clearDatabase()
    }

    fun submit(job: InstantJob) {
        impl.submit(job, createThrowable("InstantJobManager#submit"))
    }

    fun submit(job: InstantJob, throwable: Throwable?) {
        // A throwable supplied by the caller is kept as is; only null is replaced with one
        // captured here.
        val replaceableThrowable = throwable ?: createThrowable("InstantJobManager#submit")
        impl.submit(job, replaceableThrowable)
    }

    fun <T : InstantJob> registerSerializer(clazz: Class<T>, serializer: InstantJobSerializer<T>) {
        impl.registerSerializer(clazz, serializer)
    }

    fun start(context: Any) {
        impl.start(context, createThrowable("InstantJobManager#start"))
    }

    fun cancel(key: String, predicate: (job: InstantJob) -> Boolean) {
        val throwable = createThrowable("InstantJobManager#cancel")
        impl.cancel(key, throwable, predicate)
    }

    /**
     * Forwards to cancelAndAwait on the impl, so it waits like cancelAndAwait but lets the caller
     * supply the throwable.
     */
    fun cancelWith(key: String, throwable: Throwable?, predicate: (job: InstantJob) -> Boolean) {
        val replaceableThrowable = throwable ?: createThrowable("InstantJobManager#cancelAndAwait")
        impl.cancelAndAwait(key, replaceableThrowable, predicate)
    }

    /**
     * Отменяет все работы, подходящие под фильтр.
     */
    fun cancelWhere(predicate: (job: InstantJob) -> Boolean) {
        val throwable = createThrowable("InstantJobManager#cancel")
        // Filtering by predicate alone gives no key, so the fixed key "unknown" is passed.
        impl.cancel("unknown", throwable, predicate)
    }

    /**
     * Релизит базу и удаляет инстнас из кэша.
     */
    @Throws(InterruptedException::class)
    fun release() {
        // Removed before waiting, so getInstanceByKey stops returning this manager while the
        // release is still in progress.
        instances.remove(impl.getDatabaseName())
        impl.releaseAndAwait()
    }

    fun cancelAndAwait(key: String, predicate: (job: InstantJob) -> Boolean) {
        val throwable = createThrowable("InstantJobManager#cancelAndAwait")
        impl.cancelAndAwait(key, throwable, predicate)
    }

    /**
     * Отменяет все работы, подходящие под фильтр и дожидается их прекращения.
     */
    fun cancelAndAwaitWhere(predicate: (job: InstantJob) -> Boolean) {
        val throwable = createThrowable("InstantJobManager#cancelAndAwait")
        impl.cancelAndAwait("unknown", throwable, predicate)
    }

    companion object {

        private val logger = LogCatLogger("InstantJobs")
        private val logLevel = InstantJobLogLevel.VERBOSE

        @GuardedBy("this")
        private var initialized = false

        @SuppressLint("StaticFieldLeak")
        @GuardedBy("this")
        private lateinit var appStateDetector: DefaultAppStateDetector

        /**
         * Keyed by database name; creating a second manager with the same database name replaces
         * the earlier entry.
         */
        private val instances = ConcurrentHashMap<String, InstantJobManager>()

        /**
         * Takes the class monitor, and then, inside getDefaultInstance, the companion's own
         * monitor.
         */
        val instance: InstantJobManager get() = synchronized(InstantJobManager::class.java) { getDefaultInstance() }

        @GuardedBy("this")
        private lateinit var defaultInstance: InstantJobManager

        fun getDefaultInstance(): InstantJobManager {
            synchronized(this) {
                checkInitState(true)
                return defaultInstance
            }
        }

        /**
         * Должно быть вызвано единожды перед всеми обращениями к [getDefaultInstance]
         *
         * @param context application context
         * @param databaseName имя файла БД на диске
         * @param instanceDebugName имя инстанса
         * @param timeProvider провайдер для получения времени, используемый менеджером внутри себя
         * @param logger логгер, в который пишутся сообщения из менеджера
         */
        @MainThread
        fun initialize(
            context: Context,
            databaseName: String = "instantjobs-default.sqlite",
            instanceDebugName: String = "default",
            timeProvider: TimeProvider = DefaultTimeProvider(),
            logger: InstantJobLogger = getLogger(),
            logLevel: InstantJobLogLevel = getLogLevel()
        ) {
            synchronized(this) {
                // Throws if already initialized, so a second call fails instead of replacing the
                // default manager.
                checkInitState(false)

                assertMainThread()

                // Both fields are set before create runs, because create checks the flag and reads
                // appStateDetector; its nested lock on the same companion is reentrant.
                initialized = true
                appStateDetector = DefaultAppStateDetector(context)
                defaultInstance = create(context, databaseName, instanceDebugName, timeProvider, logger, logLevel)

                NotificationUtils.deleteChannel(context)
            }
        }

        /**
         * Позволяет создать отдельный менеджер со своей БД.
         *
         * @param context application context
         * @param databaseName имя файла БД на диске
         * @param instanceDebugName имя инстанса
         * @param timeProvider провайдер для получения времени, используемый менеджером внутри себя
         * @param logger логгер, в который пишутся сообщения из менеджера
         *
         * @see instance
         */
        fun create(
            context: Context,
            databaseName: String,
            instanceDebugName: String,
            timeProvider: TimeProvider,
            logger: InstantJobLogger,
            logLevel: InstantJobLogLevel
        ): InstantJobManager {
            synchronized(this) {
                // Every impl is built with the shared appStateDetector, which is assigned only in
                // initialize, so this throws until initialize has run.
                checkInitState(true)

                val impl = InstantJobManagerImpl(
                    context,
                    appStateDetector,
                    databaseName,
                    instanceDebugName,
                    timeProvider,
                    logger,
                    logLevel
                )

                val manager = InstantJobManager(impl)
                instances[impl.getDatabaseName()] = manager
                return manager
            }
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        fun getInstanceByKey(instanceKey: String): InstantJobManager? {
            return instances[instanceKey]
        }

        fun getLogger(): LogCatLogger {
            return logger
        }

        fun getLogLevel(): InstantJobLogLevel {
            return logLevel
        }

        private fun assertMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalStateException("Must be called from main thread only")
            }
        }

        /**
         * Example: calling getDefaultInstance before initialize throws with the message "Expect
         * init state to be 'true'. Current value: false".
         */
        private fun checkInitState(expectedState: Boolean) {
            if (initialized != expectedState) {
                throw IllegalStateException("Expect init state to be '$expectedState'. Current value: $initialized")
            }
        }
    }
}
