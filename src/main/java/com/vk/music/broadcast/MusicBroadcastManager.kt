/*
 * Keeps the list of broadcast target ids, stored as a comma-joined preference string with an
 * in-memory copy, and sends the current track to those ids. setBroadcastIds compares the new ids
 * with the old ones, so added targets get the track and removed targets get null. sendBroadcast
 * skips empty id lists, restricted tracks and a repeat of the last track it sent.
 */
package com.vk.music.broadcast

import android.text.TextUtils
import com.vk.api.audio.AudioSetBroadcast
import com.vk.core.preference.Preference
import com.vk.dto.music.MusicTrack
import com.vk.log.L
import com.vk.music.logger.MusicLogger

class MusicBroadcastManager {

    private var lastTrack: MusicTrack? = null
    private var cachedIds: List<Int>? = null

    fun hasBroadcastIds() = loadBroadcastIds().isNotEmpty()

    fun setBroadcastIds(ids: List<Int>, musicTrack: MusicTrack?) {
        if (musicTrack == null) {
            return
        }
        val oldIds = loadBroadcastIds()
        cachedIds = ids
        // Cleared so that the enable call below is not skipped as a repeat of an earlier send.
        lastTrack = null
        // Example: old ids [1,2] and new ids [2,3] give enable [3] and disable [1].
        val enableIds = ids.filterNotTo(ArrayList()) { it in oldIds }
        val disableIds = oldIds.filterNotTo(ArrayList()) { it in ids }
        MusicLogger.d("vk", "Set broadcast: enable=", enableIds, ", disable=", disableIds)
        Preference.getDefaultPrefs().edit().putString("audio_broadcast", TextUtils.join(",", ids)).apply()
        sendBroadcast(musicTrack, enableIds)
        sendBroadcast(null, disableIds)
    }

    fun refreshBroadcast(musicTrack: MusicTrack) {
        val broadcast = loadBroadcastIds()
        sendBroadcast(musicTrack, broadcast)
    }

    fun loadBroadcastIds(): List<Int> {
        val cachedIds = this.cachedIds
        // Only setBroadcastIds fills this cache, so until it runs every call reads the preferences
        // again.
        if (cachedIds != null) {
            return cachedIds
        }

        val ids = ArrayList<Int>()

        val string = Preference.getDefaultPrefs().getString("audio_broadcast", "")
        // An empty preference splits to [""], and dropLastWhile removes that entry, which leaves
        // an empty list. Entries that fail to parse as numbers are logged and skipped.
        val values = string!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }

        for (value in values) {
            try {
                ids.add(value.toInt())
            } catch (e: Exception) {
                L.e(e)
            }
        }
        return ids
    }

    private fun sendBroadcast(musicTrack: MusicTrack?, ids: List<Int>) {
        if (ids.isEmpty() || (musicTrack != null && musicTrack.isBroadcastRestricted())) {
            return
        }
        // Skips repeated broadcasts of the same track
        val last = this.lastTrack
        if (last != null && last == musicTrack) {
            return
        }
        this.lastTrack = musicTrack
        AudioSetBroadcast(musicTrack, ids).execute()
    }
}
