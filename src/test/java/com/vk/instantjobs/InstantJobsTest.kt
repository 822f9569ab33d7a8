/*
 * Runs a CountJob through the default InstantJobManager and waits up to 10 seconds on its latch.
 * The latch counts down after a run that does not throw, or in onFailure. A job failing once with
 * an IOException runs again, since getRetryCount gives 1, and it sees the engine's ImEnvironment.
 * A job failing with NonRestorableJobException runs once and reaches onFailure.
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

    class CountJob(val failures: Int, val restorable: Boolean) : InstantJob() {
        val done = CountDownLatch(1)
        var runs = 0
        var environment: Any? = null
        var failure: Throwable? = null

        override fun onExecute(environment: Any?, callback: Callback) {
            this.environment = environment
            // runs counts every attempt and the first failures attempts throw; with failures = 1,
            // run 1 throws and run 2 succeeds.
            if (++runs <= failures) throw if (restorable) IOException("try again") else NonRestorableJobException("no", null)
            done.countDown()
        }

        override fun getRetryCount(environment: Any?) = 1

        override fun onFailure(environment: Any?, t: Throwable) {
            failure = t
            done.countDown()
        }
    }

    object CountJobSerializer : InstantJobSerializer<CountJob> {
        override fun getJobType() = "CountJob"
        override fun serialize(job: CountJob, out: PersistedArgs) = out.putInt("failures", job.failures)
        /**
         * Only failures is persisted, so a deserialized job is always restorable.
         */
        override fun deserialize(args: PersistedArgs) = CountJob(args.getInt("failures"), true)
    }

    private fun run(job: CountJob): CountJob {
        RuntimeEnvironment.getApplication()
        // ImEngineHolder.getInstance is called before the manager is used, so the engine exists by
        // the time the job runs.
        ImEngineHolder.getInstance()
        val manager = InstantJobManager.getDefaultInstance()
        manager.registerSerializer(CountJob::class.java, CountJobSerializer)
        manager.submit(job)
        // A job that neither finishes nor fails within 10 seconds fails the assertion.
        assertTrue(job.done.await(10, TimeUnit.SECONDS))
        return job
    }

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
}
