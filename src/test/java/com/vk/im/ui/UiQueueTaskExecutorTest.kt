/*
 * Checks UiQueueTaskExecutor's ordering with a Task that logs each callback. A task starts when it
 * is submitted, and the next one waits until the one before it has a result. Results are delivered
 * on the main looper, which the test runs with idle().
 */
package com.vk.im.ui

import android.os.Looper
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiQueueTaskExecutorTest {

    /**
     * Shared by the Tasks of one test. JUnit makes a new instance for each test, so the log starts
     * empty every time.
     */
    private val log = ArrayList<String>()

    /**
     * execute only starts the work. The result comes later through setResult, and a thrown
     * exception reaches onFailure with its message.
     */
    private inner class Task(private val name: String, private val fail: Boolean = false) : UiQueueTask<String>() {
        override fun execute() {
            log += "start $name"
            if (fail) throw IllegalStateException(name)
        }

        override fun onSuccess(result: String) {
            log += "done $result"
        }

        override fun onFailure(throwable: Throwable) {
            log += "failed ${throwable.message}"
        }
    }

    @Test
    fun tasksRunOneAtATimeAndAFailureDoesNotStopTheQueue() {
        val executor = UiQueueTaskExecutor()
        val first = Task("a")
        executor.submit(null, first)
        executor.submit(null, Task("b", fail = true))
        executor.submit(null, Task("c"))
        // Only a runs at this point; b and c wait in the queue.
        assertEquals(listOf("start a"), log)
        first.setResult("a")
        // a's result, and the runs of b and c, happen on the looper. b's failure does not stop c.
        // c is started but never given a result, so there is no "done c".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start a", "done a", "start b", "failed b", "start c"), log)
    }

    @Test
    fun cancelledTaskDeliversNothing() {
        val executor = UiQueueTaskExecutor()
        val task = Task("a")
        executor.submit(null, task)
        // Cancelling by class drops the running task, so its later result reaches no callback.
        executor.cancel(Task::class.java)
        task.setResult("a")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start a"), log)
    }
}
