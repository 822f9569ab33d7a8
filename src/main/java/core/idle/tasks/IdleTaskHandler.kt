/*
 * Delays main-thread tasks until every registered checker reports idle, and keeps retrying on a
 * timer while any checker is busy; an empty set counts as idle.
 */
package core.idle.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the [IdleChecker]s registered while they work (an animation between its start and its
 * end): the UI is idle when none of them is busy.
 */
object IdleTaskHandler {
    private val checkers = CopyOnWriteArraySet<IdleChecker>()

    fun register(checker: IdleChecker) {
        checkers.add(checker)
    }

    fun unregister(checker: IdleChecker) {
        checkers.remove(checker)
    }

    fun isIdle(): Boolean = checkers.all { it.isIdle() }

    private val handler = Handler(Looper.getMainLooper())
    private val pending = ConcurrentHashMap<Runnable, Runnable>()

    /**
     * Runs [task] on the main thread once the UI is idle: first tried after [delayMs], then again
     * every [retryMs] while something is busy. Posting it again replaces the earlier post.
     */
    fun post(task: Runnable, delayMs: Long, retryMs: Long) {
        // Replacement is keyed by the task's equality, which for most Runnables means identity,
        // and the old attempt leaves the handler before the new one is queued.
        cancel(task)
        val attempt = object : Runnable {
            override fun run() {
                if (isIdle()) {
                    // The entry leaves the map before the task runs, so after a run nothing of the
                    // task stays pending and cancel has nothing to drop.
                    pending.remove(task)
                    task.run()
                } else {
                    // With a delay of 100, a retry of 50 and a checker busy until 180 ms, the
                    // tries come at 100, 150 and 200, and the task runs at 200.
                    handler.postDelayed(this, retryMs)
                }
            }
        }
        pending[task] = attempt
        handler.postDelayed(attempt, delayMs)
    }

    /** Drops [task] if it has not run yet. */
    fun cancel(task: Runnable) {
        pending.remove(task)?.let { handler.removeCallbacks(it) }
    }
}
