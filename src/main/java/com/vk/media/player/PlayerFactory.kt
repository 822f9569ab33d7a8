/*
 * Keeps a small pool of video players, each stored under a string id, and builds new players,
 * choosing the GL or non-GL holder from an OS check and a config flag. Callers ask
 * preparePoolPlayer for a player by id. It reuses the player already under that id, creates one
 * while the pool has room, or takes over the oldest idle player and resets it for the new source.
 * The pool is shared static state. An app lifecycle listener empties it after ten seconds in
 * background, unless the app returns to the foreground first.
 */
package com.vk.media.player

import android.app.Activity
import core.app.lifecycle.AppLifecycleDispatcher
import com.google.android.exoplayer2.text.TextOutput
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.AppContextHolder
import com.vk.core.util.OsUtil
import com.vk.log.L
import com.vk.media.player.k.PlayerUtils
import com.vk.media.player.video.ExoVideoPlayerHolderGl
import com.vk.media.player.video.ExoVideoPlayerHolderNoGl
import com.vk.media.player.video.VideoSource
import com.vk.media.player.video.view.VideoTextureView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class PlayerFactory private constructor() {
    companion object {
        /**
         * A modern OS allows three pooled players and any other allows one, which also decides
         * whether weak calls in preparePoolPlayer can ever get a new player.
         */
        private val maxPoolSize = if (OsUtil.isModernOs()) 3 else 1
        private val disableGl = OsUtil.isModernOs()
        /**
         * The map keeps insertion order, so the first key is the entry held longest; writing an
         * existing key again does not move it to the end.
         */
        private val pool = LinkedHashMap<String, ExoPlayerBase>()
        /**
         * Holds the pending release timer from the last background event; disposing it on
         * foreground cancels the release.
         */
        private var backgroundTimer: Disposable? = null

        @JvmField
        val instance = PlayerFactory()

        init {
            AppLifecycleDispatcher.instance.addListener(object : AppLifecycleDispatcher.Listener {
                override fun onAppForeground(activity: Activity) {
                    L.debug("onAppForeground")
                    backgroundTimer?.dispose()
                }

                override fun onAppBackground() {
                    L.debug("onAppBackground")
                    // Release all pooled players if the app stays in background for 10 seconds
                    backgroundTimer =
                        Observable.timer(10000, TimeUnit.MILLISECONDS)
                            .subscribeOn(VkExecutors.backgroundScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ReleaseTimerConsumer.instance)
                }
            })
        }
    }

    private fun createDefaultPlayer() = createPlayer(null)

    /**
     * The detach callback runs before it is cleared, then the source, texture view and text output
     * are dropped. The state listener is cleared only after release(), so it is still attached
     * while release runs. A null player does nothing.
     */
    private fun releasePlayer(player: ExoPlayerBase?) {
        player?.getDetachCallback()?.invoke()
        player?.setDetachCallback(null as (() -> Unit)?)
        player?.setSource(null as VideoSource?)
        player?.setTextureView(null as VideoTextureView?)
        player?.setTextOutput(null as TextOutput?)
        player?.release()
        player?.setStateListener(null as StateListener?)
    }

    /**
     * Releases every player while iterating and clears the map only afterwards, because removing
     * entries inside forEach would break the iteration.
     */
    internal fun releaseAllPlayers() {
        pool.forEach {
            releasePlayer(it.value)
        }
        pool.clear()
    }

    private fun logPoolSize(message: String) {
        L.debug("VideoPlayerFactory", "$message pool.size=${pool.size}")
    }

    /**
     * Returns a fresh player that is not added to the pool; the non-GL holder is used when either
     * the OS toggle or the config flag disables GL.
     */
    fun createPlayer(data: VideoSource?): ExoPlayerBase {
        val config = PlayerUtils.Config.instance.isGlDisabled()
        logPoolSize("createPlayer disable toggle=$disableGl, config=$config")
        val context = AppContextHolder.context
        return if (disableGl || config) {
            ExoVideoPlayerHolderNoGl(context, data)
        } else {
            ExoVideoPlayerHolderGl(context, data)
        }
    }

    fun getPlayer(uniqueId: String) = pool[uniqueId]

    /**
     * Returns the player stored under uniqueId, or null. With weakCall and a pool size of one,
     * nothing is created or claimed, so only an existing entry comes back. Otherwise a new player
     * is made while the pool is below maxPoolSize. When the pool is full, the oldest non-playing
     * entry is taken over, and null is returned if every pooled player is playing.
     */
    fun preparePoolPlayer(
        uniqueId: String,
        data: VideoSource?,
        stateListener: StateListener?,
        weakCall: Boolean,
        beforeAddCallback: ((ExoPlayerBase) -> Unit)? = null
    ): ExoPlayerBase? {
        logPoolSize("preparePoolPlayer weakCall=$weakCall video=$uniqueId")
        var player = pool[uniqueId]
        if (player != null) {
            logPoolSize("preparePoolPlayer weakCall=$weakCall WE HAVE EXISTING IN POOL uniqueId=$uniqueId")
        } else {
            if (!weakCall || maxPoolSize > 1) {
                if (pool.size < maxPoolSize) {
                    logPoolSize("preparePoolPlayer weakCall=$weakCall CREATE NEW IN POOL uniqueId=$uniqueId")
                    player = createDefaultPlayer()
                } else {
                    logPoolSize("preparePoolPlayer weakCall=$weakCall CLAIM OLDEST FROM POOL uniqueId=$uniqueId")
                    val notPlaying = LinkedHashMap<String, ExoPlayerBase>()
                    pool.forEach {
                        if (!it.value.isPlaying()) {
                            notPlaying[it.key] = it.value
                        }
                    }
                    notPlaying.forEach {
                        logPoolSize("preparePoolPlayer weakCall=$weakCall CLAIM OLDEST FROM POOL notPlaying=${it.key}")
                    }
                    // stillPlaying only feeds the log lines below.
                    val stillPlaying = LinkedHashMap<String, ExoPlayerBase>()
                    pool.forEach {
                        if (it.value.isPlaying()) {
                            stillPlaying[it.key] = it.value
                        }
                    }
                    stillPlaying.forEach {
                        logPoolSize("preparePoolPlayer weakCall=$weakCall CLAIM OLDEST FROM POOL playing=${it.key}")
                    }
                    // Example: the pool holds a (playing), b and c (both paused), and d is
                    // requested. b is removed, reset and stored as d, leaving the order a, c, d.
                    player = if (notPlaying.isNotEmpty()) {
                        val notPlayingOldest = notPlaying.keys.first()
                        logPoolSize("preparePoolPlayer weakCall=$weakCall CLAIM OLDEST FROM POOL notPlayingOldest=$notPlayingOldest")
                        pool.remove(notPlayingOldest)
                    } else {
                        null
                    }
                }
            }
        }
        if (player != null) {
            // Sources are compared with equals. An equal source leaves the player's position,
            // speed and mute state untouched.
            if (player.getSource() != data) {
                logPoolSize("preparePoolPlayer set NEW data source uniqueId=$uniqueId")
                player.getDetachCallback()?.invoke()
                player.setDetachCallback(null as (() -> Unit)?)
                // The old listener is cleared before the resets, so it is not attached while mute,
                // speed and seek change. The new listener is set only after beforeAddCallback
                // runs.
                player.setStateListener(null as StateListener?)
                player.setTextureView(null as VideoTextureView?)
                player.setMuted(true)
                player.setTextOutput(null as TextOutput?)
                player.setPlaybackSpeed(1.0f)
                player.seekTo(0)
                beforeAddCallback?.invoke(player)
                player.setStateListener(stateListener)
                player.changeSource(data)
            } else {
                logPoolSize("preparePoolPlayer use OLD data source uniqueId=$uniqueId")
            }
            // This also runs for a player that was already pooled, and its place in the order
            // stays the same.
            pool[uniqueId] = player
        }
        return player
    }

    /**
     * Compares by identity and detaches the view from every other pooled player holding it, so
     * among pooled players only exceptPlayerBase keeps the view.
     */
    fun clearViewFromOthers(view: VideoTextureView, exceptPlayerBase: ExoPlayerBase) {
        pool.values.filter { it !== exceptPlayerBase && it.getTextureView() === view }.forEach {
            it.detachTextureView(view)
        }
    }

    /**
     * Releases the player and drops its entry; an unknown id does nothing.
     */
    fun removePlayer(uniqueId: String) {
        getPlayer(uniqueId)?.let {
            releasePlayer(it)
            pool.remove(uniqueId)
        }
    }
}
