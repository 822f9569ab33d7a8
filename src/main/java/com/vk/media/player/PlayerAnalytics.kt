/*
 * Declares hooks for load reports and for changes to whether a video is added. Both have empty
 * defaults, so a listener overrides only what it needs.
 */
package com.vk.media.player

/**
 * The players' analytics: a listener that the app may set on VideoHelper to watch playback.
 */
interface PlayerAnalytics {
    /**
     * Nested, so callers name it PlayerAnalytics.Listener.
     */
    interface Listener {
        /** A finished or failed load of the player: its url, duration, size, the HTTP error code and the error. */
        fun reportLoad(url: String?, loadDurationMs: Long, bytesLoaded: Long, httpCode: Int, headers: Map<String, List<String>>?, error: Throwable?) {}

        /** The video (owner, id) went into or out of the user's videos. */
        fun onAddedStateChanged(video: androidx.core.util.Pair<Int, Int>, added: Boolean) {}
    }
}
