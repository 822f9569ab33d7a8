/*
 * Holds shared executors and RxJava schedulers, each taken from VkExecutors lazily on first
 * access.
 */
package com.vk.im.engine.concurrent

import com.vk.core.concurrent.VkExecutors
import io.reactivex.Scheduler
import java.util.concurrent.ExecutorService

/**
 * Обёртка над стандартными экзекуторами.
 */
internal object ImExecutors {

    /**
     * Экзекутор для ИО операций.
     */
    val io: ExecutorService by lazy { VkExecutors.executor }

    val scheduler: Scheduler by lazy { VkExecutors.backgroundScheduler() }

    /**
     * Scheduler bound to the main thread.
     */
    val mainScheduler: Scheduler by lazy { VkExecutors.mainScheduler() }
}
