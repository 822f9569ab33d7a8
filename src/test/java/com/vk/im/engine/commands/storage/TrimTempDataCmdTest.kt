/*
 * Checks that TrimTempDataCmd, run on the engine from ImEngineHolder, deletes a temporary file
 * last modified two days ago and keeps one written just now. The file paths come from a command,
 * because the temp storage is reached only through the ImEnvironment that onExecute receives.
 */
package com.vk.im.engine.commands.storage

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

/** The trim of the engine's temporary files, through the engine the App creates. */
@RunWith(RobolectricTestRunner::class)
class TrimTempDataCmdTest {

    @Test
    fun trimDeletesTheTemporaryFilesOlderThanADay() {
        // Gets the application before the holder is asked, so the engine the App creates is in
        // place.
        RuntimeEnvironment.getApplication()
        val engine = ImEngineHolder.getInstance()
        val (old, fresh) = engine.submit(this, object : BaseImEngineCmd<Pair<File, File>>() {
            override fun onExecute(env: ImEnvironment) =
                env.storageManager.tempStorage.getFile("old.jpg") to env.storageManager.tempStorage.getFile("fresh.jpg")
        })
        old.writeText("old")
        // Two days back puts this file past the one-day cut; the fresh file keeps the current
        // time.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))
        fresh.writeText("fresh")

        // The command reports true, and only the old file is gone.
        assertTrue(engine.submit(this, TrimTempDataCmd()))
        assertFalse(old.exists())
        assertTrue(fresh.exists())
    }
}
