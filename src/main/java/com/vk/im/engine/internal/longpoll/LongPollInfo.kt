/*
 * Holds the long poll's position; the two-argument constructor leaves server and key null.
 */
package com.vk.im.engine.internal.longpoll

/** Where the long poll waits next: its server and key (kept from the last init when null) and ts/pts. */
class LongPollInfo(val server: String?, val key: String?, val ts: Long, val pts: Long) {
    constructor(ts: Long, pts: Long) : this(null, null, ts, pts)
}
