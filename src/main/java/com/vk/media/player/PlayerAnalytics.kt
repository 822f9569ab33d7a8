package com.vk.media.player

/**
 * The players' analytics: a listener that the app may set on VideoHelper to watch playback.
 */
interface PlayerAnalytics {
    interface Listener
}
