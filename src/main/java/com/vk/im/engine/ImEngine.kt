/*
 * Builds and wires the engine's parts once per instance: the event bus, the task executor, the
 * cycle detector, the API manager, the storage with its change listener and triggers, the lazily
 * built background sync, and the job manager, which gets its serializers and is started during
 * construction. Every command passes through withCause before it reaches the executor; there, a
 * BaseImEngineCmd that has no cause producer gets one built from the submitting cause. The inner
 * Environment hands these same parts to commands and routes nested commands back to the engine's
 * own submit methods. Once release has run, the storage listener and stopSyncWithReason submit
 * nothing, and isInitialized turns false.
 */
package com.vk.im.engine

import com.vk.api.internal.ApiManager
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.i.ImEngineCmd
import com.vk.im.engine.internal.BotCallbackHandler
import com.vk.im.engine.internal.ComposingManager
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.EventBus
import com.vk.im.engine.internal.sync.ImBgSyncManager
import com.vk.im.engine.internal.sync.ImBgSyncManagerEventListener
import com.vk.im.engine.internal.sync.QueueSyncManager
import com.vk.im.engine.internal.j.InstantJobsTracker
import com.vk.im.engine.internal.j.f.GroupCanSendAnyToMeChangeJob
import com.vk.im.engine.internal.j.d.ContactsSyncJob
import com.vk.im.engine.internal.TaskExecutor
import com.vk.im.engine.internal.causation.CauseProducer
import com.vk.im.engine.internal.causation.CauseProducerFactory
import com.vk.im.engine.internal.causation.CycleInvocationDetector
import com.vk.im.engine.internal.storage.StorageChangesListener
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.structure.DbMigrationImpl
import com.vk.im.engine.internal.storage.structure.DbSchemaImpl
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerFactoryImpl
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerHandler
import com.vk.im.engine.models.Member
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsListenedJob
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsReadJob
import com.vk.im.engine.internal.jobs.msg.MsgSendJob
import com.vk.im.engine.internal.jobs.msg.MsgSendMultipleJob
import com.vk.im.engine.internal.jobs.msg.MsgSendScreenshotNotifyJob
import com.vk.im.engine.internal.jobs.msg.MsgExpireLocallyWithDelayJob
import com.vk.im.engine.internal.jobs.msg.MsgDeleteLocallyWithDelayJob
import com.vk.im.engine.internal.jobs.msg.MsgFailAudioTranscriptWithDelayJob
import com.vk.im.engine.commands.storage_updates.MsgStorageChangesHandlerCmd
import com.vk.im.engine.commands.storage.TrimDialogsByPriorityCmd
import com.vk.im.engine.commands.storage.TrimTempDataCmd
import com.vk.im.engine.internal.jobs.msg.MsgSendUncheckedJob
import com.vk.im.engine.internal.jobs.requests.MsgRequestChangeStatusJob
import com.vk.im.engine.models.sync.ImBgSyncMode
import com.vk.instantjobs.InstantJobManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * The messaging engine: runs commands on its task executor, each with the environment, and
 * publishes what changed as events. The submit* and execute* forms that take a cause wait for the
 * result on the calling thread; the forms that return a Single or a Disposable run in the background.
 */
class ImEngine(private val config: ImConfig) {

    /**
     * There is one bus per engine: Environment.postEvent and the sync listener publish to it, and
     * observeEvents hands out its stream.
     */
    private val eventBus = EventBus()
    private val environment = Environment()
    /**
     * The executor and the detector get the inner Environment, whose getters read this engine's
     * fields at each call rather than copying them.
     */
    private val taskExecutor = TaskExecutor(environment)
    private val cycleDetector = CycleInvocationDetector(environment)
    private val apiManager = ApiManager(config.accessTokenProvider)
    /** Refreshes the counts, the account info and the caches that a stored change makes stale. */
    private val triggerHandler = StorageTriggerHandler(environment)
    /**
     * The listener submits only while storage observers are enabled and the engine is not
     * released. It uses the one-argument submit, so the handler command has no cause and nobody
     * waits for it.
     */
    private val storageManager = StorageManager(
        config.appContext,
        config.dbFileName,
        DbSchemaImpl.instance,
        DbMigrationImpl,
        Member.fromUserId(config.userId),
        config.dialogThemesProviders,
        // Stored messages that changed reschedule their delayed jobs (expiry, deletion, transcript).
        StorageChangesListener { replaced, updated, deleted ->
            if (storageObserversEnabled && !released) submit(MsgStorageChangesHandlerCmd(replaced, updated, deleted))
        },
        StorageTriggerFactoryImpl(triggerHandler)
    )
    /** The long poll and the syncs around it; a change it can't apply piece by piece drops the screens' caches. */
    private val bgSyncManager by lazy {
        // Kotlin's lazy builds it on first use, by restartSync, stopSyncWithReason, release or the
        // environment's getter; release therefore builds it if nothing used it before.
        ImBgSyncManager(environment, ImBgSyncManagerEventListener {
            // The event names the sync manager's simple class name as its source and is published
            // with the engine as its cause.
            eventBus.publish(this, OnCacheInvalidateEvent(ImBgSyncManager::class.java.simpleName, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE))
        })
    }
    /**
     * The manager is set up during construction: each job kind's serializer is registered first,
     * and then the manager starts with this engine's environment.
     */
    private val jobManager = config.jobManagerFactory.getJobManager().also {
        registerJobSerializers(it)
        it.start(environment)
    }

    /**
     * Set only by release and read from other threads, such as the storage listener's and the
     * caller of stopSyncWithReason.
     */
    @Volatile
    private var released = false

    /**
     * Switched through Environment.setStorageObserversEnabled together with the trigger handler,
     * and read by the storage listener on each reported change.
     */
    @Volatile
    private var storageObserversEnabled = true

    /** The mode of the background sync that the sync service asked for; null when stopped. */
    @Volatile
    var bgSyncMode: ImBgSyncMode? = null
        /**
         * Only restartSync and stopSyncWithReason change it.
         */
        private set

    fun getConfig(): ImConfig = config

    /**
     * True until release has run; it reflects nothing else about the engine's state.
     */
    fun isInitialized(): Boolean = !released

    /**
     * A positive user id in the config counts as having credentials; zero or a negative id counts
     * as signed out.
     */
    fun hasCredentials(): Boolean = config.userId > 0

    fun isLoggedIn(): Boolean = hasCredentials()

    /** The signed-in member. */
    fun getCurrentMember(): Member = environment.member

    fun observeEvents(): Observable<Event> = eventBus.observe()

    /**
     * Returns at once with no cause; a failure surfaces from the Future's get as an
     * ExecutionException, unlike the waiting forms, which rethrow the command's own exception.
     */
    fun <V> submit(cmd: ImEngineCmd<V>): Future<V> = taskExecutor.submit(withCause(null, cmd))

    /**
     * Blocks the calling thread until the command ends; await unwraps a failure so that the
     * command's own exception is rethrown.
     */
    fun <V> submit(cause: Any?, cmd: ImEngineCmd<V>): V = await(taskExecutor.submit(withCause(cause, cmd)))

    /**
     * Errors go to the config's crash logger.
     */
    fun <V> submit(cause: Any?, cmd: ImEngineCmd<V>, delayMs: Long, consumer: Consumer<V>): Disposable =
        submit(cause, cmd, delayMs, consumer, Consumer { environment.config.crashLogger.logException(it) })

    /** Runs [cmd] after [delayMs] and hands its result or error to the consumers on the main thread. */
    fun <V> submit(cause: Any?, cmd: ImEngineCmd<V>, delayMs: Long, consumer: Consumer<V>, errorConsumer: Consumer<Throwable>): Disposable =
        submitSingle(cause, cmd)
            .delaySubscription(delayMs, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, errorConsumer)

    /**
     * Same as submitSingle with a null cause.
     */
    fun <V> submitSingle(cmd: ImEngineCmd<V>): Single<V> = submitSingle(null, cmd)

    /** A Single of the command's result; disposing of it cancels the command. */
    fun <V> submitSingle(cause: Any?, cmd: ImEngineCmd<V>): Single<V> = Single.create<V> { emitter ->
        val future = taskExecutor.submit(withCause(cause, cmd))
        // cancel(true) asks for the running command to be interrupted, not only dropped if it has
        // not started yet.
        emitter.setCancellable { future.cancel(true) }
        try {
            // await has already unwrapped ExecutionException; the !! turns a null result into a
            // NullPointerException, which is delivered as an error because a Single can't emit
            // null.
            emitter.onSuccess(await(future)!!)
        } catch (e: Throwable) {
            // tryOnError drops the error when the Single has already been disposed, for example
            // after the cancel above, instead of passing it to RxJava's global error handler.
            emitter.tryOnError(e)
        }
    }.subscribeOn(Schedulers.io())

    /**
     * Same as submitSingle(cmd); cancelling comes from disposing of the returned Single.
     */
    fun <V> submitWithCancel(cmd: ImEngineCmd<V>): Single<V> = submitSingle(null, cmd)

    /**
     * submitSync, executeSync, execute and executeSingle are aliases of the submit forms that take
     * the same arguments.
     */
    fun <V> submitSync(cause: Any?, cmd: ImEngineCmd<V>): V = submit(cause, cmd)

    fun <V> executeSync(cause: Any?, cmd: ImEngineCmd<V>): V = submit(cause, cmd)

    fun <V> execute(cmd: ImEngineCmd<V>): Future<V> = submit(cmd)

    fun <V> execute(cause: Any?, cmd: ImEngineCmd<V>): V = submit(cause, cmd)

    fun <V> executeSingle(cause: Any?, cmd: ImEngineCmd<V>): Single<V> = submitSingle(cause, cmd)

    /** Runs [cmd] at once on the calling thread. */
    fun <V> submitCommandDirect(cause: Any?, cmd: ImEngineCmd<V>): V = taskExecutor.run(withCause(cause, cmd))

    /**
     * The mode is recorded first; the running sync is then cancelled before the manager gets the
     * new mode and reason.
     */
    fun restartSync(mode: ImBgSyncMode, reason: String) {
        bgSyncMode = mode
        bgSyncManager.cancelSync()
        bgSyncManager.setSyncMode(mode, reason)
    }

    /**
     * bgSyncMode turns null, so readers see the sync as stopped even before the cancel completes.
     */
    fun stopSyncWithReason(reason: String) {
        bgSyncMode = null
        bgSyncManager.cancelSync()
        // The sync stops once the app stays in the background: the cache is trimmed then, each
        // dialog's history to its threshold (more for the first dialogs of the list) and the temp files.
        if (!released) {
            // Both trims are submitted without a cause and are not awaited.
            submit(TrimDialogsByPriorityCmd())
            submit(TrimTempDataCmd())
        }
    }

    /** Stops the engine's executors; the engine takes no commands after this. */
    fun release() {
        // Set first, so the storage listener and stopSyncWithReason stop submitting while the
        // parts below shut down.
        released = true
        bgSyncManager.cancelSync()
        taskExecutor.shutdown()
        triggerHandler.stop()
        storageManager.release()
    }

    /** The engine's jobs are persisted until they are done: each kind with its serializer. */
    private fun registerJobSerializers(manager: InstantJobManager) {
        manager.registerSerializer(MsgMarkAsReadJob::class.java, MsgMarkAsReadJob.Serializer())
        manager.registerSerializer(MsgMarkAsListenedJob::class.java, MsgMarkAsListenedJob.Serializer())
        manager.registerSerializer(MsgRequestChangeStatusJob::class.java, MsgRequestChangeStatusJob.Serializer())
        manager.registerSerializer(GroupCanSendAnyToMeChangeJob::class.java, GroupCanSendAnyToMeChangeJob.JobSerializer())
        manager.registerSerializer(MsgSendJob::class.java, MsgSendJob.Serializer())
        manager.registerSerializer(MsgSendUncheckedJob::class.java, MsgSendUncheckedJob.Serializer())
        manager.registerSerializer(ContactsSyncJob::class.java, ContactsSyncJob.ContactsSyncJobSerializer())
        manager.registerSerializer(MsgSendMultipleJob::class.java, MsgSendMultipleJob.Serializer())
        manager.registerSerializer(MsgExpireLocallyWithDelayJob::class.java, MsgExpireLocallyWithDelayJob.Serializer())
        manager.registerSerializer(MsgDeleteLocallyWithDelayJob::class.java, MsgDeleteLocallyWithDelayJob.Serializer())
        manager.registerSerializer(MsgFailAudioTranscriptWithDelayJob::class.java, MsgFailAudioTranscriptWithDelayJob.Serializer())
        manager.registerSerializer(MsgSendScreenshotNotifyJob::class.java, MsgSendScreenshotNotifyJob.Serializer())
        manager.registerSerializer(com.vk.im.engine.internal.jobs.attaches.ReplaceMsgsAttachesJob::class.java, com.vk.im.engine.internal.jobs.attaches.ReplaceMsgsAttachesJob.JobSerializer())
    }

    /**
     * A cause is set only once: a command that already has a producer keeps it, and a command that
     * is not a BaseImEngineCmd passes through unchanged.
     */
    private fun <V> withCause(cause: Any?, cmd: ImEngineCmd<V>): ImEngineCmd<V> {
        if (cmd is BaseImEngineCmd<*> && cmd.causeProducer == null) {
            cmd.causeProducer = CauseProducerFactory.create(cause, 3)
        }
        return cmd
    }

    /**
     * Unwraps ExecutionException so that callers see the command's own exception, or the wrapper
     * itself when it has no cause; InterruptedException and CancellationException from get pass
     * through as they are.
     */
    private fun <V> await(future: Future<V>): V = try {
        future.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }

    /**
     * Gives commands and jobs their view of the engine: most members delegate to the engine's
     * fields, while the managers with initializers below are created once, together with the
     * environment.
     */
    private inner class Environment : ImEnvironment {

        override val config: ImConfig
            get() = this@ImEngine.config

        override val currentTime: Long
            get() = System.currentTimeMillis()

        /**
         * A null cause skips the cycle check, so commands that reach this point without a cause
         * producer are never checked here.
         */
        override fun putKeyChainExtra(cause: CauseProducer?) {
            if (cause != null) cycleDetector.checkCycle(cause)
        }

        override val apiManager: ApiManager
            get() = this@ImEngine.apiManager

        override val jobManager
            get() = this@ImEngine.jobManager

        override val storageManager: StorageManager
            get() = this@ImEngine.storageManager

        /**
         * Events go straight to the engine's bus with the given cause.
         */
        override fun postEvent(cause: Any?, event: Event) = eventBus.publish(cause, event)

        /**
         * Nested direct commands also pass through withCause, so a nested command without a
         * producer gets one built from the calling command, which callers pass as the cause.
         */
        override fun <V> submitCommandDirect(cause: Any?, cmd: ImEngineCmd<V>): V = this@ImEngine.submitCommandDirect(cause, cmd)

        /**
         * Async nested commands lose the caller as their cause: the engine's one-argument submit
         * passes null.
         */
        override fun <V> submitCommandAsync(cmd: ImEngineCmd<V>): Future<V> = this@ImEngine.submit(cmd)

        // Profiles, sync and long poll
        override val composingManager = ComposingManager(this)

        override val instantJobsTracker = InstantJobsTracker()

        override val botCallbackHandler = BotCallbackHandler(this)

        override val queueSyncManager = QueueSyncManager()

        override val bgSyncManager: ImBgSyncManager
            get() = this@ImEngine.bgSyncManager

        /**
         * The listener reads the flag on each reported change, so switching it takes effect from
         * the next change on.
         */
        override fun setStorageObserversEnabled(enabled: Boolean) {
            storageObserversEnabled = enabled
            triggerHandler.setEnabled(enabled)
        }

        /**
         * One helper per environment, built with it; getEventHelper returns this instance.
         */
        private val eventHelper = com.vk.im.engine.internal.EventHelper(this)

        override fun getEventHelper() = eventHelper

        // Upload
        override val uploadTracker = com.vk.im.engine.internal.upload.UploadTracker()

        // Contacts sync
        override val notificationFactory = com.vk.im.engine.internal.j.JobsNotificationFactory(config.appContext)
    }
}
