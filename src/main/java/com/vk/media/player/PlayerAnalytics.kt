package com.vk.media.player

/**
 * The players' analytics: a listener that the app may set on VideoHelper to watch playback.
 */
interface PlayerAnalytics {
    interface Listener {
        /** A finished or failed load of the player: its url, duration, size, the HTTP error code and the error. */
        fun reportLoad(url: String?, loadDurationMs: Long, bytesLoaded: Long, httpCode: Int, headers: Map<String, List<String>>?, error: Throwable?) {}
    }
}
