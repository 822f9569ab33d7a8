/*
 * Renders a throwable's full stack trace into a string, returning an empty string for null.
 */
package com.vk.music.n

import java.io.PrintWriter
import java.io.StringWriter

class ThrowableUtils {
    fun stackTraceToString(e: Throwable?): String {
        if (e == null) return ""
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
