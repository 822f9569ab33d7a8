/*
 * Holds the app's executors as lazily created singletons, so no thread starts until an executor is
 * first asked for. One named single thread backs backgroundExecutor and backgroundScheduler. An
 * unbounded cached pool backs executor, scheduler, io and cacheScheduler. Three more single
 * threads keep cache writes, media preparation and cache deletion each in order. A scheduler made
 * with Schedulers.from runs on the same threads as the executor under it.
 */
package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared thread pools.
 */
object VkExecutors {

    /**
     * One named thread runs tasks one at a time in the order they were submitted, whether they
     * arrive through the executor or the scheduler.
     */
    private val background: ExecutorService by lazy { Executors.newSingleThreadExecutor { Thread(it, "vk-background") } }

    @JvmStatic
    fun backgroundExecutor(): ExecutorService = background

    /** A scheduler over [backgroundExecutor]. */
    @JvmStatic
    fun backgroundScheduler(): Scheduler = backgroundScheduler

    /**
     * It is declared after its getter but is lazy, so it is built on the first call, wrapping the
     * same single thread.
     */
    private val backgroundScheduler: Scheduler by lazy { Schedulers.from(background) }

    /** The main thread's scheduler. */
    @JvmStatic
    fun mainScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /** The general background pool. */
    @JvmStatic
    val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /** A scheduler over [executor]. */
    @JvmStatic
    val scheduler: Scheduler by lazy { Schedulers.from(executor) }

    /** The general pool as the lists' models name it: `VkExecutors.io.executor()` / `.scheduler()`. */
    @Suppress("ClassName")
    object io {
        @JvmStatic
        fun executor(): ExecutorService = VkExecutors.executor

        @JvmStatic
        fun scheduler(): Scheduler = VkExecutors.scheduler
    }

    /** Reads of the local caches and storage: the general pool. */
    @JvmStatic
    fun cacheScheduler(): Scheduler = scheduler

    /** Network requests: the general pool, as Rx's io scheduler would. */
    @JvmStatic
    fun networkScheduler(): Scheduler = Schedulers.io()

    /**
     * Each is its own single thread, so tasks of one kind keep their order and never run alongside
     * each other.
     */
    private val cacheWrite by lazy { Executors.newSingleThreadExecutor() }
    private val prepare by lazy { Executors.newSingleThreadExecutor() }
    private val cacheCleanup by lazy { Executors.newSingleThreadExecutor() }

    /** One thread writing into the media caches, in order. */
    @JvmStatic
    fun cacheWriteExecutor(): ExecutorService = cacheWrite

    /** One thread preparing media (resolving cached urls). */
    @JvmStatic
    fun prepareExecutor(): ExecutorService = prepare

    /** One thread deleting cache folders. */
    @JvmStatic
    fun cacheCleanupExecutor(): ExecutorService = cacheCleanup

    /** A single low-priority thread for local work (on-device models). */
    val lowPriorityLocalScheduler: Scheduler by lazy {
        Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "vk-low-priority").apply { priority = Thread.MIN_PRIORITY } })
    }
}
