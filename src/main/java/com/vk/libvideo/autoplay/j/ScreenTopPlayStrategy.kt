/*
 * Chooses the video to autoplay by scanning a RecyclerView window from the top and preferring the
 * first eligible item that is visible enough. selectAutoPlay maps each adapter position to a
 * holder through the provider's visible position and measures it with the shared
 * VisibilityCalculator. The first eligible item is kept, and the scan stops there if its visible
 * fraction reaches threshold. Otherwise later items replace it only when strictly more of them is
 * visible. The winner becomes an AutoPlayNow only when its holder is a VideoViewHolder with a
 * video UI.
 */
package com.vk.libvideo.autoplay.j

import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoUIHolder
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayNow
import com.vk.libvideo.autoplay.AutoPlayProvider

/**
 * threshold is the visible fraction at which the first eligible item wins at once; the default 1f
 * requires it to be fully on screen.
 */
class ScreenTopPlayStrategy(private val threshold: Float = 1f) : OnScreenPlayStrategy {

    private val visibilityCalculator = VisibilityCalculator.INSTANCE
    
    override fun computePriority(
        position: Int,
        bestPosition: Int,
        lastPlacedVideoAlone: Boolean
    ): Int {
        // Priority is just the position; the other arguments are ignored.
        return position
    }

    override fun selectAutoPlay(
        autoPlayProvider: AutoPlayProvider?,
        position: Int,
        visibleCount: Int
    ): AutoPlayNow? {
        autoPlayProvider?.let { provider ->
            val recyclerView = provider.getRecyclerView()
            var selectedAutoPlay: Pair<AutoPlay, RecyclerView.ViewHolder>? = null
            var maxVisibleFraction = 0f

            if (recyclerView != null) {
                // Ищем самое первое видео, которое может проигрываться 
                for (autoPlayPosition in position..position + visibleCount) {
                    // A negative start position ends the call with null on the first pass.
                    if (position < 0) {
                        return null
                    }
                    val autoPlay = provider.getAutoPlay(autoPlayPosition)
                    val holder = recyclerView.findViewHolderForAdapterPosition(
                        autoPlayPosition - provider.getVisiblePosition()
                    )
                    val centerDistance = visibilityCalculator.getDistanceFromCenter(recyclerView, holder?.itemView)
                    val visibleFraction = visibilityCalculator.getVisibleFraction(holder?.itemView)

                    // An item less than half on screen is not taken: when the video the feed rests on ends,
                    // the sliver of the one above is not played in its place.
                    if (autoPlay != null && holder != null && centerDistance >= 0 && visibleFraction >= 0.5f) {
                        // Eligible states here are live, released, started or muted.
                        if (autoPlay.isLive() || autoPlay.isReleased() ||
                            autoPlay.isStarted() || autoPlay.isMuted
                        ) {
                            val newAutoPlay = Pair(autoPlay, holder)

                            if (selectedAutoPlay == null) {
                                // Если нет текущего видео, которое можно проиграть, записываем текущее
                                selectedAutoPlay = newAutoPlay
                                maxVisibleFraction = visibleFraction
                                // Example with threshold 1f: a topmost eligible item fully on
                                // screen ends the scan immediately, so a lower item is never
                                // considered.
                                if (visibleFraction >= threshold) {
                                    break
                                }
                            } else {
                                // Есть текущее видео, которое могли бы проиграть. Сравниваем 
                                if (maxVisibleFraction < visibleFraction) {
                                    selectedAutoPlay = newAutoPlay
                                    maxVisibleFraction = visibleFraction
                                }
                            }
                        }
                    }
                }
            }

            // Pair here is kotlin.Pair, so first is the AutoPlay and second the holder.
            return selectedAutoPlay?.let {
                (it.second as? VideoUIHolder.VideoViewHolder)?.getVideoUI()?.let { ui ->
                    AutoPlayNow(it.first, ui.getVideoConfig(), ui.getVideoView(), it.second)
                }
            }
        }

        return null
    }
}
