/*
 * Open, so a subclass can override log and send tagged messages elsewhere.
 */
package com.vk.media.logging

import com.vk.log.L

/**
 * The media code's log, tagged by the caller.
 */
open class Logger {
    open fun log(tag: String, message: String) {
        L.debug(tag, message)
    }
}
