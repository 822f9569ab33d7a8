/*
 * Collects post view times in a nested map, keyed by (ref, track code) and then by "owner_post"
 * id. On flush it sends them to VkTracker as one view_post_time event and empties the buffer. The
 * other tracking methods send their event at once.
 */
package com.vk.im.engine.reporters

import androidx.core.util.Pair
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import org.json.JSONArray
import org.json.JSONObject

object MsgShowReporter {
    private val tags = listOf("StatlogTracker")
    private val buffer = ViewBuffer()
    /**
     * One scratch builder is shared by every record call, and each call clears it first.
     */
    private val idBuilder = StringBuilder()

    /**
     * Map key made of ref and track code; androidx Pair supplies value equality and hashing.
     */
    private class PostKey(first: String, second: String) : Pair<String, String>(first, second) {}
    /**
     * Maps a post id to every view time recorded for it, in call order.
     */
    private class PostVisibleTime : HashMap<String, ArrayList<Long>>()

    private class ViewBuffer {
        private val times = HashMap<PostKey, PostVisibleTime>()
        fun postTimes(): HashMap<PostKey, PostVisibleTime> {
            return times
        }

        fun buildJson(
            ref: String,
            trackCode: String?,
            postId: String,
            times: ArrayList<Long>?
        ): JSONObject {
            val res = JSONObject()
            res.put("ref", ref)
            res.put("post_id", postId)
            // Times go out as a string holding a JSON array, not as a nested array; for example,
            // [100, 250] becomes "[100,250]".
            res.put("times", JSONArray(times).toString())
            // An empty track code, such as the one recordPostView passes, leaves this key out.
            if (!trackCode.isNullOrEmpty()) {
                res.put("track_code", trackCode)
            }
            return res
        }

        /**
         * store post view time into buffer
         */
        fun record(ref: String, trackCode: String, ownerId: String, postId: String, timeMs: Long) {
            idBuilder.clear()
            // For example, owner "5" and post "7" give the id "5_7".
            idBuilder.append(ownerId).append("_").append(postId)
            val post = idBuilder.toString()

            val key = PostKey(ref, trackCode)
            times[key] = times[key] ?: PostVisibleTime()
            times[key]?.run {
                // A repeated view of the same post adds to its list instead of replacing it.
                val times = get(post) ?: ArrayList()
                this[post] = times
                times.add(timeMs)
            }
        }

        /**
         * Returns all collected times as json omjects
         */
        fun toJsonArray(): JSONArray {
            val views = JSONArray()

            times.keys.forEach { key ->
                val postTimes = times.get(key)!!
                postTimes.run {
                    postTimes.keys.forEach { postId ->
                        val post = buildJson(key.first!!, key.second, postId, postTimes[postId])
                        views.put(post)
                    }

                }
            }
            return views
        }
    }

    /**
     * flush collected posts times to tracker
     */
    fun flushViewTimes() {
        if (buffer.postTimes().size > 0) {
            val post = buffer.toJsonArray()
            val builder = Event.builder()
            builder.type("view_post_time")
            builder.addParam("views", post)
            builder.addStringTags(MsgShowReporter.tags)
            val event = builder.build()

            VkTracker.track(event)

            // The buffer is cleared only after tracking, so each recorded time goes out in one
            // event.
            buffer.postTimes().clear()
        }
    }

    /**
     * Track time interval fo open post activity
     */
    fun trackOpenPostDuration(time: Long) {
        val event = Event.builder().type("open_post_duration")
            .addParam("time", time)
            .addStringTags(tags).build()
        VkTracker.track(event)
    }

    /**
     * Track viewed post ids
     */
    fun trackViewPost(postIds: String, repostIds: String) {
        val event = Event.builder().type("view_post")
            .addParam("post_ids", postIds)
            .addParam("repost_ids", repostIds)
            .addStringTags(tags).build()
        VkTracker.track(event)
    }

    /**
     * Store post view time
     */
    fun recordPostView(ownerId: String, postId: String, time: Long) {
        // All views recorded here share ref "im" and an empty track code, so they fall into one
        // group.
        buffer.record("im", "", ownerId, postId, time)
    }
}
