/*
 * Runs CountJob instances through the default InstantJobManager under Robolectric and checks
 * retries, failure handling and jobs running side by side. Each CountJob throws on its first
 * `failures` runs and counts down its `started` and `done` latches, which the tests await with
 * timeouts instead of polling. run() submits a job and waits for it to finish, while submit()
 * returns at once. The serializer is registered again on every submit.
 */
package com.vk.instantjobs

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.instantjobs.exceptions.NonRestorableJobException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InstantJobsTest {

    /**
     * When hold is given, onExecute blocks right after started fires, so a test can keep the job
     * busy until it counts that latch down.
     */
    class CountJob(val failures: Int, val restorable: Boolean, val hold: CountDownLatch? = null) : InstantJob() {
        val started = CountDownLatch(1)
        val done = CountDownLatch(1)
        var runs = 0
        var environment: Any? = null
        var failure: Throwable? = null

        override fun onExecute(environment: Any?, callback: Callback) {
            this.environment = environment
            started.countDown()
            hold?.await(30, TimeUnit.SECONDS)
            // With failures = 1, the first run sees runs = 1 and throws, and the second sees 2 and
            // counts done down; only restorable jobs throw IOException.
            if (++runs <= failures) throw if (restorable) IOException("try again") else NonRestorableJobException("no", null)
            done.countDown()
        }

        override fun getRetryCount(environment: Any?) = 1

        /**
         * done is counted down here too, so run() returns when the manager gives up on a job.
         */
        override fun onFailure(environment: Any?, t: Throwable) {
            failure = t
            done.countDown()
        }
    }

    object CountJobSerializer : InstantJobSerializer<CountJob> {
        override fun getJobType() = "CountJob"
        override fun serialize(job: CountJob, out: PersistedArgs) = out.putInt("failures", job.failures)
        /**
         * Only failures is persisted, so a restored job is always restorable and never has a hold.
         */
        override fun deserialize(args: PersistedArgs) = CountJob(args.getInt("failures"), true)
    }

    private fun submit(job: CountJob): CountJob {
        RuntimeEnvironment.getApplication()
        ImEngineHolder.getInstance()
        val manager = InstantJobManager.getDefaultInstance()
        manager.registerSerializer(CountJob::class.java, CountJobSerializer)
        manager.submit(job)
        return job
    }

    private fun run(job: CountJob) = submit(job).also { assertTrue(job.done.await(10, TimeUnit.SECONDS)) }

    @Test
    fun failedJobIsRetriedWithTheEngineEnvironment() {
        val job = run(CountJob(failures = 1, restorable = true))
        assertEquals(2, job.runs)
        assertNull(job.failure)
        assertTrue(job.environment is ImEnvironment)
    }

    @Test
    fun nonRestorableFailureIsNotRetried() {
        val job = run(CountJob(failures = 1, restorable = false))
        assertEquals(1, job.runs)
        assertTrue(job.failure is NonRestorableJobException)
    }

    /** Jobs of no queue run side by side: one that runs long keeps no other waiting. */
    @Test
    fun aLongJobOfNoQueueKeepsNoOtherWaiting() {
        val hold = CountDownLatch(1)
        val long = submit(CountJob(failures = 0, restorable = true, hold = hold))
        assertTrue(long.started.await(10, TimeUnit.SECONDS))
        // The hold is released in finally, so if the second job fails to finish the long job's
        // thread does not stay blocked for up to 30 seconds.
        try {
            run(CountJob(failures = 0, restorable = true))
        } finally {
            hold.countDown()
        }
        assertTrue(long.done.await(10, TimeUnit.SECONDS))
    }
}
