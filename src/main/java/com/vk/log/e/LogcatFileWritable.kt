/*
 * Copies the device logcat main and system buffers into two files beside the configured path.
 * start switches to a private single-thread executor, writes the header, resets both files and
 * schedules monitor. Each monitor run waits up to four seconds, appends recent logcat lines to
 * each file under its cap, clears logcat and reschedules itself. shutdown ends that loop through
 * running and the lock.
 */
package com.vk.log.e

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LogcatFileWritable : FileWritable() {

    private val lock = Object()

    private lateinit var fileMain: File
    private lateinit var fileSystem: File

    private var running = false

    private val mainBuffer = StringBuilder(128 * 1024)
    private val systemBuffer = StringBuilder(128 * 1024)

    private val flushTask = Runnable { monitor() }

    private fun createFile(dir: String, name: String): File {
        return File(File(buildName(dir, name)).toURI())
    }

    private fun writeMain(builder: StringBuilder?) {
        fileManager.writeToFile(builder, fileMain)
        // mainBuffer is cleared whichever builder was written, which here is the header.
        mainBuffer.setLength(0)
    }

    private fun dumpLog(builder: StringBuilder?, buffer: String) {
        val sb = builder ?: StringBuilder()
        sb.append("\n")
        runCommand(sb, arrayOf("logcat", "-t", 5_000.toString(), "-b", buffer, "-v", "time", "brief"))
    }

    private fun runCommand(builder: StringBuilder?, command: Array<out String>?) {
        if (command.isNullOrEmpty()) {
            return
        }
        var process: Process? = null
        var reader: BufferedReader? = null
        try {
            // Standard error is merged into the output so it is captured too; any failure is
            // swallowed, leaving the builder with whatever was read.
            process = ProcessBuilder().command(*command).redirectErrorStream(true).start()
            reader = BufferedReader(InputStreamReader(process.inputStream), 128 * 1024)
            var line: String? = reader.readLine()
            while (line != null) {
                builder!!.apply {
                    append(line)
                    append("\n")
                }
                line = reader.readLine()
            }
        } catch (ignore: Exception) {
        } finally {
            process?.destroy()
            fileManager.close(reader)
        }
    }

    private fun dumpIfUnderLimit(file: File, builder: StringBuilder, buffer: String): Boolean {
        // The cap is 2 * 1024 * 1024 = 2097152 bytes; the check comes before the write, so a file
        // can pass the cap by one dump.
        val belowLimit = file.length() < 2 * 1024 * 1024
        if (belowLimit) {
            dumpLog(builder, buffer)
            fileManager.writeToFile(builder, file)
        }
        return belowLimit
    }

    /**
     * With path "/logs/app" and buffer "main" this gives "/logs/app-main.log".
     */
    private fun buildName(dir: String, buffer: String): String {
        return StringBuilder().apply {
            append(dir)
            append('-')
            append(buffer)
            append(".log")
        }.toString()
    }

    private fun clearLogcat() {
        runCommand(null, arrayOf("logcat", "-c"))
        mainBuffer.setLength(0)
        systemBuffer.setLength(0)
    }

    private fun flushBuffers(): Boolean {
        // Both calls run every cycle; the result stays true while either file still takes data, so
        // the loop stops only once both are full.
        val mainOk = dumpIfUnderLimit(fileMain, mainBuffer, "main")
        val systemOk = dumpIfUnderLimit(fileSystem, systemBuffer, "system")
        return mainOk || systemOk
    }

    private fun monitor() {
        try {
            synchronized(lock) {
                // Returns early when shutdown notifies; the flush below then still runs once but
                // no longer reschedules.
                lock.wait(4000)
                if (flushBuffers() && running) {
                    // Clearing after each dump keeps the next -t 5000 read from repeating lines
                    // already written, and it empties both buffers.
                    clearLogcat()
                    executor.execute(flushTask)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    override fun write(text: String) {}
    override fun isActive(): Boolean = false

    override fun onInit() {
        initFiles()
        start()
    }

    override fun stop() {
        shutdown()
    }

    private fun initFiles() {
        fileMain = createFile(path, "main")
        fileSystem = createFile(path, "system")
    }

    fun start() {
        if (running) return
        running = true
        executor = Executors.newSingleThreadExecutor()
        executor.execute {
            writeMain(setting.header)
            // Flushing starts only if both files reset successfully.
            if (fileManager.resetFile(fileMain) && fileManager.resetFile(fileSystem)) {
                executor.execute(flushTask)
            }
        }
    }

    fun shutdown() {
        if (!running) return
        synchronized(lock) {
            if (running) {
                running = false
                lock.notify()
            }
            try {
                if (!executor.isTerminated) {
                    executor.awaitTermination(500, TimeUnit.MILLISECONDS)
                }
            } catch (ignore: Exception) {
            }
        }
    }
}
