/*
 * Routes tagged log calls to L, with a factory that builds a new logger on every call.
 */
package com.vk.im.log

import com.vk.log.L

/** The engine's and the messaging screens' log, written through [L] under [tag]. */
class ImLogger(val tag: String) {

    fun verbose(message: String) = L.log(L.LogType.v, tag, message)

    fun debug(message: String) = L.log(L.LogType.d, tag, message)

    fun error(message: String) = L.log(L.LogType.e, tag, message)

    fun error(error: Throwable) = exception(error)

    /**
     * The throwable's toString becomes the message, so error(Throwable) and exception write the
     * same entry.
     */
    fun exception(error: Throwable) = L.logWithThrowable(L.LogType.e, tag, error.toString(), error)

    fun errorWithCause(message: String, error: Throwable) = L.logWithThrowable(L.LogType.e, tag, message, error)
}

object ImLoggerFactory {

    @JvmStatic
    fun create(tag: String): ImLogger = ImLogger(tag)

    @JvmStatic
    fun getLogger(clazz: Class<*>): ImLogger = ImLogger(clazz.simpleName)

    @JvmStatic
    fun getLoggerByName(name: String): ImLogger = ImLogger(name)
}
