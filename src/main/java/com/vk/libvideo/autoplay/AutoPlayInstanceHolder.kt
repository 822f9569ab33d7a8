/*
 * Keeps one process-wide registry of video autoplay objects. obtainAutoPlay caches a VideoAutoPlay
 * per video uniqueKey, and setPlayingNow tracks the current AutoPlayNow. helpersByPlay records
 * which attached VideoRecyclerViewHelper listeners are registered on each AutoPlay. A helper must
 * be passed to attach before addHelper or removeHelper act on it, and detach unregisters it from
 * every play.
 */
package com.vk.libvideo.autoplay

import com.vk.dto.common.VideoFile
import com.vk.log.L

internal class AutoPlayInstanceHolder private constructor() {
    companion object {
        val instance by lazy { SingletonHolder.INSTANCE }
    }

    private object SingletonHolder {
        val INSTANCE = AutoPlayInstanceHolder()
    }

    /**
     * Only setPlayingNow assigns this, so after its first call it does not return to null.
     */
    private var playingNow: AutoPlayNow? = null

    private val videoAutoPlays = HashMap<String, VideoAutoPlay>()
    private val attachedHelpers = HashSet<VideoRecyclerViewHelper>()
    private val helpersByPlay = HashMap<AutoPlay, MutableSet<VideoRecyclerViewHelper>>()

    fun getPlayingNow() = playingNow

    fun obtainAutoPlay(videoFile: VideoFile): VideoAutoPlay {
        val key = videoFile.uniqueKey()
        // A cached entry is updated with the new VideoFile and refreshed instead of being
        // replaced, so files with the same key share one object.
        return videoAutoPlays[key]?.apply {
            setParams(videoFile)
            refresh()
        } ?: VideoAutoPlay(videoFile).also {
            videoAutoPlays[key] = it
        }
    }

    fun setPlayingNow(newAutoPlayNow: AutoPlayNow) {
        playingNow?.let { currentAutoPlayNow ->
            if (currentAutoPlayNow.autoPlay() != newAutoPlayNow.autoPlay()) {
                L.d("VideoAutoPlay", "ensurePlayingNow.pause old=${currentAutoPlayNow.autoPlay()}, new=${newAutoPlayNow.autoPlay()}")
                currentAutoPlayNow.autoPlay().prepare()
            }
        }
        playingNow = newAutoPlayNow
    }

    fun attach(helper: VideoRecyclerViewHelper) {
        attachedHelpers.add(helper)
    }

    fun detach(helper: VideoRecyclerViewHelper) {
        attachedHelpers.remove(helper)
        removeHelperFromAll(helper)
    }

    private fun removeHelperFromAll(helper: VideoRecyclerViewHelper) {
        val it = helpersByPlay.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            // Removing the emptied entry through the iterator first means removeHelperFromPlay
            // finds no set to delete from the map, which keeps the loop's iterator valid.
            if (entry.value.remove(helper)) {
                if (entry.value.isEmpty()) {
                    it.remove()
                }

                removeHelperFromPlay(helper, entry.key)
            } else if (entry.value.isEmpty()) {
                it.remove()
            }
        }
    }

    fun addHelper(helper: VideoRecyclerViewHelper, play: AutoPlay) {
        // An unattached helper is only logged and gets no listener.
        if (attachedHelpers.contains(helper)) {
            play.addListener(helper.getEventListener())
            val helpers = helpersByPlay[play] ?: HashSet()
            helpers.add(helper)
            helpersByPlay[play] = helpers
        } else {
            L.d("Helper is not attached to do add operation")
        }
    }

    private fun removeHelperFromPlay(helper: VideoRecyclerViewHelper, play: AutoPlay) {
        play.removeListener(helper.getEventListener())
        helpersByPlay[play]?.let {
            it.remove(helper)
            if (it.isEmpty()) {
                helpersByPlay.remove(play)
            }
        }
    }

    fun removeHelper(helper: VideoRecyclerViewHelper, play: AutoPlay) {
        if (attachedHelpers.contains(helper)) {
            helpersByPlay[play]?.let {
                // Each helper's listener is unregistered when it is removed; the entry goes with the last one.
                if (it.remove(helper)) {
                    removeHelperFromPlay(helper, play)
                }
            }
        } else {
            L.d("Helper is not attached to do remove operation")
        }
    }

    fun isPlayingNow(play: AutoPlay) = play == playingNow?.autoPlay()

    /**
     * Null when no VideoAutoPlay has been cached under this video's key.
     */
    fun getPlayingState(item: VideoFile): Boolean? {
        return videoAutoPlays[item.uniqueKey()]?.isPlaying
    }

    fun refreshAll() = videoAutoPlays.forEach { it.value.refresh() }
}
