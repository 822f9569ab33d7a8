/*
 * Watches for stalled drawing. PlayerRender calls recordFrame for each drawn frame, and checkTask,
 * posted on VideoHelper.handler every second, compares that counter with the value seen at the
 * previous check.
 */
package com.vk.media.player.video.j

import android.annotation.SuppressLint
import com.vk.log.L
import com.vk.media.player.VideoHelper
import com.vk.media.player.video.ExoVideoPlayerHolderGl
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import java.util.concurrent.atomic.AtomicBoolean

internal class RenderTracker(private val holder: ExoVideoPlayerHolderGl) {
    @SuppressLint("WrongConstant")
    private val checkTask: Runnable
    private var running = AtomicBoolean()
    private var lastFrame: Long = 0
    private var frameCounter: Long = 0
    /**
     * Counts stalled checks and is never reset, so the three stalled checks need not be
     * consecutive; once it reaches three the task stops.
     */
    private var errorCount = 0

    fun recordFrame() {
        frameCounter++
    }

    private fun scheduleCheck() {
        VideoHelper.handler.postDelayed(checkTask, 1000L)
    }

    init {
        // Reports a draw error once no new frames were drawn during playback in three checks
        checkTask = object : Runnable {
            override fun run() {
                // Example: the counter is stuck at 120 while playing, so three checks give
                // errorCount 1, 2 and 3. The third check sends the event and reschedules once, and
                // that next run exits here.
                if (!running.get() || errorCount >= 3) return
                if (lastFrame == frameCounter && holder.isPlaying()) errorCount++
                if (errorCount >= 3) {
                    VkTracker.trackEvent(
                        Event.builder().apply {
                            setName("PLAYER.DRAW.ERROR")
                            addParam("frame_counter", frameCounter)
                            addParam("position", holder.getPosition())
                        }.build()
                    )
                    L.error("PLAYER.DRAW.ERROR position = " + holder.getPosition() + " counter = " + frameCounter)
                }
                lastFrame = frameCounter
                scheduleCheck()
            }
        }
    }
}
