/*
 * Base for log sinks: subclasses implement log and may override close; logWithThrowable appends
 * the printed stack trace on a new line, then delegates to log.
 */
package com.vk.log.c

import com.vk.log.L
import java.io.PrintWriter
import java.io.StringWriter

abstract class LogTarget {
    private fun stackTraceToString(throwable: Throwable?): String {
        return if (throwable != null) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            pw.flush()
            sw.toString()
        } else {
            ""
        }
    }


    abstract fun log(type: L.LogType, tag: String?, msg: String?)

    open fun close() {}

    /**
     * A null throwable appends an empty trace after the newline.
     */
    open fun logWithThrowable(type: L.LogType, tag: String?, msg: String?, throwable: Throwable?) {
        log(type, tag, msg + "\n" + stackTraceToString(throwable))
    }

}
