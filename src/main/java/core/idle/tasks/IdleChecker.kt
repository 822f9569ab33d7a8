/*
 * IdleTaskHandler asks each registered checker, and one false answer holds back the queued tasks.
 */
package core.idle.tasks

/** Something that can say whether it is busy (animating) now. */
interface IdleChecker {
    fun isIdle(): Boolean
}
