package com.vk.instantjobs.components.async

import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.collection.ArrayMap
import com.vk.instantjobs.InstantJobLogger
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Асинхронный [AsyncExecutor], использующий [ScheduledExecutorService],
 * который поддерживает свой [ScheduledThreadPoolExecutor] по запросу.
 *
 * @param threadNamePrefix префикс имени всех потоков используемых этим [AsyncExecutor]
 * @param logger [InstantJobLogger] на случай если по какой-либо причине надо логировать ошибку
 */
@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class DefaultAsyncExecutor(
    private val threadNamePrefix: String,
    private val logger: InstantJobLogger
) : AsyncExecutor {

    /* Множество исполнителей, ассоциированных с именем */
    private val executorsByName = ArrayMap<String, ScheduledExecutorService>()

    /* Не ограниченный исполнитель */
    private val unboundExecutor by lazy { createPoolExecutor() }

    /* Все исполнители уничтожены? */
    private var released = false

    /**
     * A call after release() always throws IllegalStateException instead of handing work to a
     * shut-down executor.
     */
    override fun schedule(runnable: Runnable, name: String, delay: Long): Future<*> {
        // The released check and the submit share one lock with release(), so no task can slip
        // into an executor between those steps.
        synchronized(this) {
            if (released) throw IllegalStateException("Instance is released")

            // Функция, которая звпускает runnable исключая любые ошибки
            val command = Runnable {
                // Any Throwable is logged and swallowed, so the returned Future completes normally
                // and the failure is visible only in the log.
                try {
                    runnable.run()
                } catch (ex: Throwable) {
                    val threadName = Thread.currentThread().name
                    logger.e("Unhandled error in thread '$threadName'", ex)
                }
            }

            // Получаем нужный исполнитель и отправляем runnable
            // как задачу на исполнение
            val executor = if (name.isNotEmpty()) getOrCreateQueueExecutor(name) else unboundExecutor
            // The delay is in milliseconds. An empty name uses the shared pool. Any other name
            // gets its own single-thread executor, so jobs with the same name run one at a time.
            return executor.schedule(command, delay, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Освобождает ресурсы и завершает работу исполнителей как можно быстрее
     */
    fun release() {
        synchronized(this) {
            // A repeated release is a no-op.
            if (released) return

            // Завершаем работу всех исполнителей
            executorsByName.forEach { it.value.shutdownNow() }
            // If the pool was never used, reading the lazy property creates it here just to shut
            // it down.
            unboundExecutor.shutdownNow()
            released = true
        }
    }

    /**
     * Освобождает реусурсы и ожидает когда потоки закончат работу
     */
    fun shutdownAndAwait() {
        // shutdownNow interrupts running tasks. The waits below run outside the lock and have no
        // practical timeout.
        release()

        executorsByName.forEach { it.value.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS) }
        unboundExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS)
    }

    private fun getOrCreateQueueExecutor(name: String) =
        synchronized(this) {
            // The lock is re-entrant, so this is safe when called from schedule(), which already
            // holds it.
            executorsByName[name] ?: createQueueExecutor(name).apply { executorsByName[name] = this }
        }

    private fun createQueueExecutor(name: String) =
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "$threadNamePrefix-jobs-queue[$name]")
        }!!

    private fun createPoolExecutor(): ScheduledExecutorService {
        val incrementalCounter = AtomicInteger(1)
        // The core size has no bound: each job scheduled starts a thread, so no job waits for
        // another, and a thread idle for a second ends. Threads are numbered from 1, e.g.
        // "prefix-jobs-pool[1]", then "[2]".
        return ScheduledThreadPoolExecutor(Int.MAX_VALUE, ThreadFactory {
            val value = incrementalCounter.getAndIncrement()
            Thread(it, "$threadNamePrefix-jobs-pool[$value]")

        }).apply { setKeepAliveTime(1, TimeUnit.SECONDS); allowCoreThreadTimeOut(true) }
    }
}
