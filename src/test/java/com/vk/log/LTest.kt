/*
 * Checks that an error logged through L is written to VK.log, in a folder named after the package
 * under the app's files directory, with a tab-delimited E level in front of the message.
 */
package com.vk.log

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LTest {

    @Test
    fun fileLoggingWritesTheMessageWithItsLevel() {
        val app = RuntimeEnvironment.getApplication()
        L.setLevelMask(4)
        L.e("engine started")
        L.setLevelMask(1)
        val file = File(app.filesDir, app.packageName + File.separator + "VK.log")
        // the writes run on the settings' executor
        var text = ""
        // The file may be missing or not yet hold the line, so it is read up to 50 times, 100 ms
        // apart, for about five seconds in all; the last read is kept for the assertion's failure
        // message.
        for (i in 0 until 50) {
            text = if (file.exists()) file.readText() else ""
            if (text.contains("engine started")) break
            Thread.sleep(100)
        }
        assertTrue(text, text.contains("\tE\t") && text.contains("engine started"))
    }
}
