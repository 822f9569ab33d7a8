/*
 * Builds one long-poll answer of 24 events and runs LiveLongPollController.filterEvents on it,
 * which trims model.events in place. Events are then counted by type, with type 2 split into those
 * with a sticker id and those without.
 */
package com.vk.libvideo.a0.h

import com.vk.dto.live.LiveLongPollModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One answer of a live's long poll shows at most 5 likes, 4 plain comments and 5 stickers; gifts are never dropped. */
@RunWith(RobolectricTestRunner::class)
class LiveLongPollFilterTest {
    @Test
    fun capsLikesCommentsAndStickersOfOneAnswer() {
        val events = JSONArray()
        fun add(type: Int, n: Int, sticker: Int = 0) = repeat(n) {
            events.put(JSONObject().put("type", type).put("from_id", 101).put("text", "e$type").put("sticker_id", sticker))
        }
        // In: 6 of type 7, 5 plain of type 2, 3 of type 12, 3 of type 2 with sticker 9, and 7 of
        // type 5.
        add(7, 6)
        add(2, 5)
        add(12, 3)
        add(2, 3, sticker = 9)
        add(5, 7)
        val model = LiveLongPollModel(JSONObject().put("ts", 24).put("events", events), 3, -2)

        LiveLongPollController.getInstance().filterEvents(model)

        val kept = model.events.groupingBy { if (it.type == 2 && it.stickerId != 0) "sticker" else "${it.type}" }.eachCount()
        // Out: type 7 cut from 6 to 5, plain type 2 from 5 to 4, type 2 with a sticker from 3 to
        // 2; types 12 and 5 are untouched.
        assertEquals(mapOf("7" to 5, "2" to 4, "12" to 3, "sticker" to 2, "5" to 7), kept)
    }
}
