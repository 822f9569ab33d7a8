package com.vk.core.sqlite

/** Helpers for SQL text. */
object SqlUtils {

    /** Drops the "--" comments of a script, so that it can be split into statements at ";". */
    fun prepareScript(sql: String): String = sql.lineSequence()
        .map { line -> line.indexOf("--").let { if (it >= 0) line.substring(0, it) else line } }
        .joinToString("\n")
}
