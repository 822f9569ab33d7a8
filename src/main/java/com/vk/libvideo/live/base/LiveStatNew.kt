/*
 * Sends one VkTracker event per viewer action, each named "LIVE." plus the action. The private
 * track adds owner_id and video_id of the live to every event, then the action's own key–value
 * pairs.
 */
package com.vk.libvideo.live.base

import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/**
 * The statistics of one live video: what the viewer does on it goes to the tracker.
 */
class LiveStatNew(private val ownerId: Int, private val videoId: Int) {

    /**
     * Pairs are added in the order given, after the two ids, and values are passed as they are,
     * null included.
     */
    private fun track(name: String, vararg params: Pair<String, Any?>) {
        VkTracker.track(Event.builder().name(name).apply {
            addParam("owner_id", ownerId)
            addParam("video_id", videoId)
            params.forEach { addParam(it.first, it.second) }
        }.build())
    }

    /**
     * The followed id goes under the key "id".
     */
    fun trackFollow(id: Int) = track("LIVE.FOLLOW", "id" to id)

    fun onProfileOpen(id: Int) = track("LIVE.PROFILE_OPEN", "id" to id)

    /** A recommended live was opened from the list ([byTimer]: its countdown ran out). */
    fun onRecommendedOpen(id: String?, byTimer: Boolean) = track("LIVE.RECOMMENDED_OPEN", "id" to id, "by_timer" to byTimer)

    fun trackActionLinkShown(type: String?, url: String?) = track("LIVE.ACTION_LINK_SHOWN", "type" to type, "url" to url)

    /**
     * Carries only the live's owner and video ids.
     */
    fun trackAddVideo() = track("LIVE.ADD_VIDEO")

    fun trackCopyLink() = track("LIVE.COPY_LINK")
}
