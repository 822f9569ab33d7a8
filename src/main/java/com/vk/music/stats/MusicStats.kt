/*
 * Writes a screen-level music action to the music log under the "stats" tag.
 */
package com.vk.music.stats

import com.vk.music.logger.MusicLogger

/** A screen's music actions (play all, shuffle all...) written to the music log, as the other statistics. */
class MusicStats {
    fun logAction(action: String) = MusicLogger.d("stats", "action", action)
}
