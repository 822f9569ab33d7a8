/*
 * Runs engine commands either on the caller's thread or on background executors. Each command is
 * wrapped in a Callable that logs its timing, may add an artificial delay, and reports failures. A
 * command with a queue name goes to a single-thread pool created for that name, so commands
 * sharing a name run one at a time in submission order. A command with no queue name goes to a
 * shared cached pool. shutdown takes the same lock as submit, then stops and waits for every pool.
 */
package com.vk.im.engine.internal

import androidx.annotation.VisibleForTesting
import com.vk.core.extensions.safeToString
import com.vk.core.util.TimeProvider
import com.vk.core.util.attachCause
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnHistoryCorruptionDetectedEvent
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.exceptions.EngineExceptionsExt
import com.vk.im.engine.i.ImEngineCmd
import com.vk.im.engine.internal.causation.CauseProducer
import com.vk.im.engine.internal.causation.withCause
import com.vk.im.engine.internal.causation.wrap
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.random.Random

internal class TaskExecutor @VisibleForTesting constructor(
    private val imEnv: ImEnvironment,
    private val timeProvider: TimeProvider,
    private val sleeper: Sleeper,
    private val threadPoolFactory: (String) -> ExecutorService,
    nullQueueExecutorFactory: () -> ExecutorService,
    scheduledExecutorFactory: () -> ScheduledExecutorService,
    private val logger: ImLogger
) {
    /**
     * Supplies the real factories, sleeper, time source and logger to the primary constructor.
     */
    constructor(env: ImEnvironment) : this(
        imEnv = env,
        timeProvider = TimeProvider(),
        sleeper = Sleeper(),
        threadPoolFactory = ThreadPoolFactory(),
        nullQueueExecutorFactory = CachedThreadPoolFactory(),
        scheduledExecutorFactory = ScheduledThreadPoolFactory(),
        logger = ImLoggerFactory.create("ImTaskExecutor[BG]")
    )

    /**
     * Holds one executor per queue name. Entries are added by executor and removed only by
     * shutdown.
     */
    private val executors: MutableMap<String, ExecutorService> = ConcurrentHashMap<String, ExecutorService>()
    /**
     * Built on first use. shutdown also reads it, so it is created there if no unnamed command ran
     * before.
     */
    private val cachedExecutor by lazy { nullQueueExecutorFactory() }
    private val scheduledExecutor by lazy { scheduledExecutorFactory() }

    /**
     * Runs on the calling thread without any executor. A failure is logged, then rethrown to the
     * caller.
     */
    fun <V> run(cmd: ImEngineCmd<V>): V {
        imEnv.putKeyChainExtra(cmd.cause())
        return createTask<V>(cmd, cmd.cause()) { cmd.onExecute(imEnv) }.call()
    }

    fun shutdown() {
        synchronized(this) {
            for (e in executors.values) {
                // shutdownNow interrupts running tasks and drops queued ones. Every pool is
                // stopped before any wait, so they wind down together. Each wait is capped at 10
                // seconds.
                e.shutdownNow()
            }
            cachedExecutor.shutdownNow()
            scheduledExecutor.shutdownNow()
            try {
                // Пытаемся дождаться завершения задач
                for (e in executors.values) {
                    e.awaitTermination(10, TimeUnit.SECONDS)
                }
                cachedExecutor.awaitTermination(10, TimeUnit.SECONDS)
                scheduledExecutor.awaitTermination(10, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                val error = ImEngineException("Failed to wait for TaskExecutor termination", e)
                logger.exception(error)
                imEnv.config.crashLogger.logException(error)
            }

            executors.clear()
        }
    }

    fun <V> submit(cmd: ImEngineCmd<V>): Future<V> {
        return synchronized(this) {
            // The key chain extra is set on the submitting thread before the task is queued.
            imEnv.putKeyChainExtra(cmd.cause())
            executor(cmd.queueName).submit(createTask<V>(cmd, cmd.cause()) { cmd.onExecute(imEnv) })
        }
    }

    private fun executor(queue: String?) : ExecutorService {
        // Equal names share one pool. For example, two submits with queue "a" both use the pool
        // made for "a".
        return queue ?.let {
            executors.getOrPut(queue) { threadPoolFactory(it) }
        } ?: cachedExecutor
    }

    private fun <V> createTask(task: Any?, cause: CauseProducer?, body: () -> V): Callable<V> {
        return Callable<V> {
            // Used for the elapsed-time log and as the seed for the delay.
            val perfStart = timeProvider.perfTime()
            try {
                logger.debug("executing '$task' on '${Thread.currentThread().name}' queue")
                // The delay is 100 plus a value from 0 to 999, giving 100 to 1099 ms.
                if (imEnv.config.simulateSlowBg()) {
                    // искусственная задержка для имитации медленного фона
                    sleeper.sleep(100 + Random(perfStart).nextLong(1000))
                }
                @Suppress("UnnecessaryVariable")
                val res = body()
                logger.verbose("succeed '$task' (${timeProvider.perfTime() - perfStart} ms)")
                res
            } catch (throwable: Throwable) {
                // The same throwable is rethrown, so the returned Future or the caller of run
                // still receives it.
                logError("failed '${task.safeToString()}'", cause, throwable)
                throw throwable
            }
        }
    }

    private fun logError(message: String, cause: CauseProducer?, error: Throwable) {
        val printableCause = cause ?.cause()
        // The cause is attached before logging so that the log entry includes it.
        error.attachCause(printableCause)
        logger.errorWithCause(message, error)
        if (EngineExceptionsExt.isFatal(error)) {
            imEnv.config.crashLogger.logException(error)
        }
        if (EngineExceptionsExt.isDeserializationError(error)) {
            // Only deserialization errors are also reported as history corruption, with the
            // original cause wrapped together with the error.
            val causeProducer = withCause(cause?.let { wrap(it) }, error)
            imEnv.postEvent(cause, OnHistoryCorruptionDetectedEvent(causeProducer.causeProducer))
        }
    }

    internal class ThreadPoolFactory : (String) -> ExecutorService {
        override fun invoke(queue: String): ThreadPoolExecutor {
            // Core size 0, at most 1 thread, and an unbounded queue. Tasks run strictly one after
            // another, and the idle thread exits after 30 seconds.
            return ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), NamedThreadFactory(queue))
        }

        private class NamedThreadFactory(private val queue: String) : ThreadFactory {
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "im-tasks-thread-$queue")
            }
        }
    }

    internal class CachedThreadPoolFactory : () -> ExecutorService {
        override fun invoke(): ExecutorService {
            // Each pool gets its own counter, so its threads are numbered 0, 1, 2 and so on.
            val counter = Ref.IntRef()
            counter.element = 0
            return Executors.newCachedThreadPool(CounterThreadFactory(counter))
        }

        private class CounterThreadFactory(private val counter: Ref.IntRef) : ThreadFactory {
            override fun newThread(r: Runnable): Thread {
                val threadName = "im-tasks-pool-thread-" + counter.element++
                return Thread(r, threadName)
            }
        }
    }

    internal class ScheduledThreadPoolFactory : () -> ScheduledExecutorService {
        override fun invoke(): ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    }

    /**
     * Passed in through the constructor so the delay in createTask can be replaced.
     */
    internal class Sleeper {
        fun sleep(millis: Long) {
            Thread.sleep(millis)
        }
    }
}
