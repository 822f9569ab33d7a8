package core.idle.tasks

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
}
