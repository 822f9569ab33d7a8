/*
 * Routes log calls from app code to a set of output targets chosen by a bit mask. Most calls go
 * through writeLog, which joins the arguments, looks up the calling frame on the stack to build a
 * shortened tag and a "[thread] method:line" prefix, and then hands the result to the
 * CollectionTargets. logToTargets skips that formatting. Nothing is written until init has run and
 * the mask has bit 1 cleared. setLevelMask rebuilds the targets through updateTargets, which adds
 * file targets only when file settings exist and the listener, if one is set, is ready. A boolean
 * kept in the preferences records that file logging was on, so a later init can ask the listener
 * to start it again.
 */
package com.vk.log

import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import com.vk.log.c.CollectionTargets
import com.vk.log.c.ConsoleTarget
import com.vk.log.c.FileTarget
import com.vk.log.e.LogcatFileWritable
import com.vk.log.e.OneFileWritable
import com.vk.log.e.RingFileWritable
import com.vk.log.settings.FileSettings
import com.vk.log.settings.LoggerSettings

object L {

    /**
     * Hooks for file logging: updateTargets adds file targets only while isReady returns true or
     * no listener is set, and restoreFileLogging passes the app log directory to startFile.
     */
    interface Listener {
        fun startFile(logDirApp: String)

        fun isReady(): Boolean
    }

    /**
     * Set by init; because the property is lateinit, reading it earlier (getFlag does) throws.
     */
    private lateinit var loggerSetting: LoggerSettings
    /**
     * Stays null when init gets no file builder, and then updateTargets never adds file targets.
     */
    private var fileSettings: FileSettings? = null
    // Bit mask: 1 off, 2 console, 4 single file, 8 logcat file, 16 ring file
    private var level: Int = 1
    /**
     * Emptied and refilled on every updateTargets call; both logging paths write only to what it
     * holds.
     */
    private val targets = CollectionTargets()
    /**
     * Turns true only at the end of init, so calls made before then are dropped.
     */
    private var enabled = false
    private var callback: Listener? = null

    // ################ PUBLIC METHOD

    @JvmStatic
    fun info(vararg objects: Any?) = logAll(LogType.i, *objects)

    @JvmStatic
    fun debug(vararg objects: Any?) = logAll(LogType.d, *objects)

    @JvmStatic
    fun error(vararg objects: Any?) = logAll(LogType.e, *objects)

    @JvmStatic
    fun warn(vararg objects: Any?) = logAll(LogType.w, *objects)

    @JvmStatic
    fun verbose(vararg objects: Any?) = logAll(LogType.v, *objects)

    @JvmStatic
    fun warnWithThrowable(throwable: Throwable?, vararg objects: Any?) =
        writeLog(LogType.w, throwable, objects, L::class.java.name)

    @JvmStatic
    fun debugWithThrowable(throwable: Throwable?, vararg objects: Any?) =
        writeLog(LogType.d, throwable, objects, L::class.java.name)

    @JvmStatic
    fun verboseWithThrowable(throwable: Throwable?, vararg objects: Any?) =
        writeLog(LogType.v, throwable, objects, L::class.java.name)

    @JvmStatic
    fun errorWithThrowable(throwable: Throwable?, vararg objects: Any?) =
        writeLog(LogType.e, throwable, objects, L::class.java.name)

    /**
     * Puts each frame on its own line, ending with a line break; a null or empty array gives an
     * empty string.
     */
    @JvmStatic
    fun joinStackTrace(trace: Array<out StackTraceElement>?): String {
        val sb = StringBuilder()
        if (trace != null && trace.isNotEmpty()) {
            for (t in trace) {
                sb.appendLine(t.toString())
            }
        }
        return sb.toString()
    }

    /**
     * True when any file bit (4, 8 or 16) is set; the console bit 2 alone does not count.
     */
    @JvmStatic
    fun isLoggingEnabled() = isLevelEnabled(4)
        || isLevelEnabled(16)
        || isLevelEnabled(8)

    /**
     * ORs all values into one mask, e.g. setLevelMask(2, 16) gives 18 (console plus ring file),
     * then rebuilds the targets.
     */
    @JvmStatic
    fun setLevelMask(vararg pattern: Int) {
        var level = 0
        for (p in pattern) {
            level = level or p
        }
        setLevel(level)
    }

    // ################ SYSTEM LOGS

    @JvmStatic
    fun logWithThrowable(type: LogType, tag: String, message: String, throwable: Throwable?) {
        logToTargets(type, tag, message, throwable)
    }

    @JvmStatic
    fun log(type: LogType, tag: String, message: String) {
        logToTargets(type, tag, message, null)
    }

    /**
     * The given tag is also the class the caller search looks past; when no frame of that class is
     * on the stack, the tag is kept and only trimmed.
     */
    @JvmStatic
    fun logFormatted(type: LogType, tag: String, throwable: Throwable?, vararg objects: Any?) {
        writeLog(type, throwable, objects, tag)
    }

    @JvmStatic
    fun logException(throwable: Throwable) = logAll(LogType.e, throwable)

    /**
     * Works only after init: the settings map the remote type to a LogType, and when they give
     * none the call is dropped.
     */
    @JvmStatic
    fun logRemote(remoteType: RemoteLogType, vararg objects: Any?) {
        if (!enabled) return
        val type = loggerSetting.getLogType(remoteType)
        if (type != null) {
            logAll(type, *objects)
        }
    }

    // ################ FILE OPERATION

    @JvmStatic
    fun restoreFileLogging() {
        // The flag is the one updateTargets saves when it adds a file target; without file
        // settings or a listener nothing happens.
        if (getFlag("isStartLogging")) {
            fileSettings?.logDirApp?.let {
                callback?.startFile(it)
            }
        }
    }

    // ################ INTERNAL

    private fun getFlag(name: String) = loggerSetting.preferences.getBoolean(name, false)

    private fun putFlag(name: String, value: Boolean) =
        loggerSetting.preferences.edit().putBoolean(name, value).apply()

    /**
     * True only when every bit of flag is set, e.g. level 6 passes flag 2 and flag 4 but not flag
     * 1.
     */
    private fun hasFlag(value: Int, flag: Int): Boolean = (value and flag) == flag

    fun isLevelEnabled(flag: Int) = hasFlag(level, flag)

    /**
     * Runs only outside debug mode; restoring must come before clearing the flag, because
     * restoreFileLogging reads it.
     */
    private fun startLoggingIfNeeded() {
        if (!loggerSetting.isDebugMode) {
            restoreFileLogging()
            putFlag("isStartLogging", false)
        }
    }

    /**
     * The L class name is passed as the tag so the caller search skips the frames inside L itself.
     */
    private fun logAll(type: LogType, vararg objects: Any?) {
        writeLog(type, null, objects, L::class.java.name)
    }

    private fun setLevel(level: Int) {
        // The value stored here may be lowered again by updateTargets when file targets cannot be
        // made.
        this.level = level
        updateTargets()
    }

    private fun logToTargets(type: LogType, tag: String, message: String, throwable: Throwable?) {
        // Level starts at 1, so this stays closed until setLevelMask clears bit 1; unlike
        // writeLog, the tag and message pass through unchanged.
        if (enabled && !isLevelEnabled(1)) {
            if (throwable != null) {
                targets.logWithThrowable(type, tag, message, throwable)
            } else {
                targets.log(type, tag, message)
            }
        }
    }

    private fun updateTargets() {
        // Targets are closed and rebuilt from scratch, so a mask change takes effect at once.
        targets.closeAll()
        if (isLevelEnabled(1)) {
            return
        }

        if (isLevelEnabled(2)) {
            targets.addTarget(ConsoleTarget())
        }

        var oneFlag = false

        if (fileSettings != null) {
            // With no listener, file targets are made at once; with a listener, only after it
            // reports ready.
            if (callback == null || callback!!.isReady()) {
                if (isLevelEnabled(4)) {
                    targets.addTarget(FileTarget(fileSettings!!, OneFileWritable()))
                    oneFlag = true
                }

                if (isLevelEnabled(8)) {
                    targets.addTarget(FileTarget(fileSettings!!, LogcatFileWritable()))
                    oneFlag = true
                }

                if (isLevelEnabled(16)) {
                    targets.addTarget(FileTarget(fileSettings!!, RingFileWritable()))
                    oneFlag = true
                }

                // Saved so that a later init can restore file logging through restoreFileLogging.
                if (oneFlag) {
                    putFlag("isStartLogging", true)
                }
                // Returns even when no file bit is set, leaving the level as it was.
                return
            }
        }

        // File targets are unavailable: keep console output only, or switch logging off
        level = if (level and 2 != 0) {
            // E.g. mask 6 without usable file settings drops to 2, so console output goes on and
            // the file bit is lost.
            2
        } else {
            1
        }
    }

    /**
     * Walks the stack from the top, waits for the first frame of className, then returns the next
     * frame of another class, which is the code that called in. Given the frames getStackTrace,
     * then writeLog, logAll and info in L, then MainActivity.onCreate, it returns onCreate. It
     * returns null when className never appears or only its frames follow.
     */
    private fun findCallerElement(thread: Thread, className: String): StackTraceElement? {
        var founded = false

        val trace = thread.stackTrace

        for (element in trace) {
            if (element.className == className) {
                founded = true
            }
            if (founded && element.className != className) {
                return element
            }
        }

        return null
    }

    private fun writeLog(type: LogType, throwable: Throwable?, objects: Array<out Any?>, simpleTag: String) {

        if (enabled && !isLevelEnabled(1)) {
            val message = StringBuilder()

            // Each argument is followed by one space, e.g. ("id", 5) gives "id 5 ", and a null
            // argument prints as "null".
            for (obj in objects) {
                message.append(obj)
                message.append(" ")
            }

            val text = message.toString()

            val thread = Thread.currentThread()

            var tag = simpleTag

            val element = findCallerElement(thread, tag)

            // The builder is reused for the final message once the joined text has been saved.
            message.clear()

            if (element != null) {
                tag = element.className
                message.append("[")
                message.append(thread.name)
                message.append("] ")
                message.append(element.methodName)
                message.append(":")
                message.append(element.lineNumber)
                message.append(" ")
                message.append(text)
            } else {
                message.append(text)
            }

            val packageName = loggerSetting.appId
            // With a dot after the first character, everything up to and including the first dot
            // goes, e.g. "com.example.Main" becomes "example.Main". Otherwise, when the tag starts
            // with the appId, that prefix and the one character after it are cut.
            val index = tag.indexOf('.')
            tag = if (index > 0) {
                tag.substring(index + 1)
            } else {
                if (tag.startsWith(packageName) && tag.length > packageName.length) tag.substring(packageName.length + 1) else tag
            }

            val msg = message.toString()
            if (throwable != null) {
                targets.logWithThrowable(type, tag, msg, throwable)
            } else {
                targets.log(type, tag, msg)
            }
        }
    }

    /**
     * Order matters: the callback and settings must be in place before startLoggingIfNeeded reads
     * them, and enabled is set last. The level is left at its value, so setLevelMask is still
     * needed.
     */
    fun init(
        builder: LoggerBuilder,
        fileBuilder: FileSettingsBuilder?,
        callback: Listener?
    ) {
        this.callback = callback
        loggerSetting = builder.build()
        fileSettings = fileBuilder?.build()
        startLoggingIfNeeded()
        enabled = true
    }

    fun isEnabled() = enabled

    @JvmStatic
    fun e(vararg objects: Any?) = logAll(LogType.e, *objects)

    @JvmStatic
    fun d(vararg objects: Any?) = logAll(LogType.d, *objects)

    @JvmStatic
    fun w(vararg objects: Any?) = logAll(LogType.w, *objects)

    @JvmStatic
    fun logError(vararg objects: Any?) = logAll(LogType.e, *objects)

    enum class LogType {
        v, d, i, w, e;
        companion object {
            /**
             * Matches names exactly and falls back to d for any unknown name.
             */
            fun find(name: String): LogType {
                for (t in values()) {
                    if (t.name == name) return t
                }
                return d
            }
        }
    }

    enum class RemoteLogType {
        proxy, reefd, reefw, reefe;
        companion object {
            /**
             * Unlike LogType.find, returns null for an unknown name.
             */
            fun find(name: String): RemoteLogType? {
                for (t in values()) {
                    if (t.name == name) return t
                }
                return null
            }
        }
    }
}
