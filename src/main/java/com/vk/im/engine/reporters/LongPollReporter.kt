/*
 * Collects the timings and counts of one catch-up in fields guarded by the object's lock and sends
 * them as one event from onFinished. The order is onRequestStart, which resets the start and the
 * step times, then onRequestEnd, the per-task report calls and onPreProcessFinished, then
 * onFinished; the setters may come at any point before onFinished. The other fields are not reset,
 * so a value not set in a run keeps the one from the run before.
 */
package com.vk.im.engine.reporters

import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/**
 * Reports one catch-up of the long poll (the history since the last pts): how long the request,
 * the loading of what was missed and the storage work took, whether the whole list was synced
 * anew, and how much the storage held before.
 */
class LongPollReporter private constructor() {

    private var startTime = 0L
    private var requestTime = 0L
    private var preProcessTime = 0L
    private var timestamp = 0L
    private var spaceMode = false
    private var usersCount = 0
    private var dialogsCountA = 0
    private var dialogsCountB = 0
    private var msgsCount = 0
    /**
     * Milliseconds summed per step name; the LinkedHashMap keeps the order of first report, and
     * that order carries into the event's params.
     */
    private val stepTimes = LinkedHashMap<String, Long>()

    private fun now() = System.currentTimeMillis()

    @Synchronized
    fun onRequestStart() {
        startTime = now()
        stepTimes.clear()
    }

    @Synchronized
    fun onRequestEnd() {
        // Measured from the last onRequestStart.
        requestTime = now() - startTime
    }

    @Synchronized
    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    @Synchronized
    fun setSpaceMode(spaceMode: Boolean) {
        this.spaceMode = spaceMode
    }

    @Synchronized
    fun setUsersCount(count: Int) {
        usersCount = count
    }

    @Synchronized
    fun setDialogsCountA(count: Int) {
        dialogsCountA = count
    }

    @Synchronized
    fun setDialogsCountB(count: Int) {
        dialogsCountB = count
    }

    @Synchronized
    fun setMsgsCount(count: Int) {
        msgsCount = count
    }

    /**
     * The step name is a prefix plus the task's simple class name, so the pre_, process_ and
     * merge_ times of one task class stay separate entries.
     */
    @Synchronized
    fun reportPreProcessTime(task: Any, time: Long) = addStep("pre_" + task.javaClass.simpleName, time)

    @Synchronized
    fun reportProcessTime(task: Any, time: Long) = addStep("process_" + task.javaClass.simpleName, time)

    @Synchronized
    fun reportMergeTime(task: Any, time: Long) = addStep("merge_" + task.javaClass.simpleName, time)

    @Synchronized
    fun onPreProcessFinished() {
        // The elapsed time left once the request is taken out: started at 1000, a request of 300,
        // called at 1800 gives 500.
        preProcessTime = now() - startTime - requestTime
    }

    @Synchronized
    fun onFinished() {
        val event = Event.builder()
            .name("im_long_poll_history")
            .addParam("total_time", now() - startTime)
            .addParam("request_time", requestTime)
            .addParam("preprocess_time", preProcessTime)
            .addParam("timestamp", timestamp)
            .addParam("space_mode", spaceMode)
            .addParam("users_count", usersCount)
            .addParam("dialogs_count", dialogsCountA)
            .addParam("dialogs_other_count", dialogsCountB)
            .addParam("msgs_count", msgsCount)
        // Each step becomes its own param after the fixed ones.
        stepTimes.forEach { (step, time) -> event.addParam(step, time) }
        VkTracker.trackEvent(event.build())
    }

    /**
     * Called only from the synchronized report methods, whose lock guards the map.
     */
    private fun addStep(step: String, time: Long) {
        // Reports of the same step add up: two process_X calls of 40 and 60 give 100.
        stepTimes[step] = (stepTimes[step] ?: 0L) + time
    }

    companion object {
        /**
         * The shared instance; the private constructor allows no other.
         */
        @JvmField
        val instance = LongPollReporter()
    }
}
