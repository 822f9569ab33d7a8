/*
 * Chooses which video in a RecyclerView should autoplay by picking the qualifying item whose view
 * sits closest to the list center. selectAutoPlay walks adapter positions from position through
 * position + visibleCount. For each one it asks the provider for its AutoPlay, maps it to a view
 * holder by subtracting the provider's visible position, and measures center distance and visible
 * fraction with the shared VisibilityCalculator. Qualifying items land in a TreeMap keyed by
 * distance, so its first entry is the nearest. Both maps are cleared at the start of each call, so
 * nothing carries over between calls.
 */
package com.vk.libvideo.autoplay.j

import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoUIHolder
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayNow
import com.vk.libvideo.autoplay.AutoPlayProvider
import java.util.HashMap
import java.util.TreeMap

class ScreenCenterPlayStrategy : OnScreenPlayStrategy {
    
    /**
     * Keyed by distance from center: two items at the same distance share one slot, and the later
     * position overwrites the earlier.
     */
    private val candidates = TreeMap<Int, PlayCandidate>()
    /**
     * Remembers, per AutoPlay, the position and distance of its closest sighting so far, so an
     * AutoPlay seen at several positions is only re-added when it gets closer.
     */
    private val positionShifts = HashMap<AutoPlay, Pair<Int, Int>>()
    private val visibilityCalculator = VisibilityCalculator.INSTANCE
    private val threshold = 0.5f // 50% - определяет минимальную часть видео экрана

    override fun computePriority(
        position: Int,
        bestPosition: Int,
        lastPlacedVideoAlone: Boolean
    ): Int {
        // Priority is the position itself; bestPosition and lastPlacedVideoAlone play no part
        // here.
        return position
    }

    override fun selectAutoPlay(
        autoPlayProvider: AutoPlayProvider?,
        position: Int,
        visibleCount: Int
    ): AutoPlayNow? {
        val recyclerView = autoPlayProvider?.getRecyclerView() ?: return null

        autoPlayProvider?.let { autoPlayProvider1 ->
            // Проверяем все элементы и ищем для каждого лучшую позицию
            positionShifts.clear()
            candidates.clear()

            var pos: Int = position
            // Both bounds are inclusive, so visibleCount + 1 positions are checked; a negative
            // position skips the loop entirely.
            while (pos <= position + visibleCount && position >= 0) {
                val autoPlay = autoPlayProvider1.getAutoPlay(pos)

                // Only live, released, started or buffering items are considered.
                if (autoPlay != null && (autoPlay.isLive() || autoPlay.isReleased() || autoPlay.isStarted() || autoPlay.isBuffering)) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(pos - autoPlayProvider1.getVisiblePosition())
                    val centerDistance = visibilityCalculator.getDistanceFromCenter(recyclerView, holder?.itemView)
                    val visibleFraction = visibilityCalculator.getVisibleFraction(holder?.itemView)

                    // Items without a bound holder, with a negative center distance, or with less
                    // than the threshold on screen are dropped.
                    if (centerDistance >= 0 && holder != null && visibleFraction >= threshold) {
                        val stored = positionShifts[autoPlay]

                        // Example: the same AutoPlay at distance 120 and then at 40 is re-recorded
                        // at 40; seen at 40 first, the later 120 is ignored.
                        if (stored == null || stored.second!! > centerDistance) {
                            positionShifts[autoPlay] = Pair.create(pos, centerDistance)
                            candidates[centerDistance] = PlayCandidate(autoPlay, holder)
                        }
                    }
                }
                pos++
            }
        }

        return if (candidates.isNotEmpty()) {
            // The lowest key is the nearest item; if its holder is not a VideoViewHolder with a
            // video UI, null is returned rather than trying the next candidate.
            val firstEntry = candidates.firstEntry().value
            (firstEntry.getHolder() as? VideoUIHolder.VideoViewHolder)?.getVideoUI()?.let { ui ->
                AutoPlayNow(
                    firstEntry.getAutoPlay(),
                    ui.getVideoConfig(),
                    ui.getVideoView(),
                    firstEntry.getHolder()
                )
            }
        } else {
            null
        }
    }

    private class PlayCandidate(
        private val autoPlay: AutoPlay,
        private val holder: RecyclerView.ViewHolder
    ) {
        fun getHolder() = holder

        fun getAutoPlay() = autoPlay
    }
}
