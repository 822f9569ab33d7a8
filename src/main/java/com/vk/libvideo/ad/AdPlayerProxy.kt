/*
 * Plays an ad video through an ExoPlayerBase that the proxy keeps and reuses while the requested
 * source stays the same. playAdVideo records an ExoVideoSource, and only starts playback when
 * visibilityProvider reports true; otherwise it takes the fallback path. Players are created
 * through the injected playerFactory and can also be looked up from the shared PlayerFactory. Both
 * are keyed by this proxy's random id.
 */
package com.vk.libvideo.ad

import android.content.Context
import android.net.Uri
import android.view.View
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerFactory
import com.vk.media.player.video.ExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import java.util.UUID

internal class AdPlayerProxy(
    context: Context,
    private val playerFactory: (String, ExoVideoSource) -> ExoPlayerBase,
    private val textureViewProvider: () -> VideoTextureView?,
    private val visibilityProvider: () -> Boolean
) {

    /**
     * The key that ties this proxy's sources to players in playerFactory and
     * PlayerFactory.instance.
     */
    private val proxyId = UUID.randomUUID().toString()
    /**
     * A plain View created with the context. getView returns it after attaching the texture view
     * to the registered player.
     */
    private val view = View(context)
    private var player: ExoPlayerBase? = null
    private var source: ExoVideoSource? = null

    private fun setPlayer(player: ExoPlayerBase) {
    }

    private fun startPlayback() {
    }

    fun onFallback() {
    }

    fun playAd(uri: Uri, width: Int, height: Int) {
        playAdVideo(uri, width, height, 0.0f)
    }

    fun playAdVideo(uri: Uri, width: Int, height: Int, positionSec: Float) {
        // Converts seconds to milliseconds and truncates, e.g. 1.5 becomes 1500 and 0.0015 becomes
        // 1.
        source = ExoVideoSource(proxyId, uri, width, height, (positionSec * 1000f).toLong())
        if (visibilityProvider()) {
            getOrCreatePlayer()?.let {
                setPlayer(it)
                startPlayback()
                it.play()
            }
        } else {
            onFallback()
        }
    }

    fun pause() {
    }

    fun resume() {
    }

    fun getVolume(): Float {
        return 0.0f
    }

    fun setVolume(value: Float) {
    }

    fun getDuration(): Float {
        return 0.0f
    }

    fun getView(): View {
        textureViewProvider()?.let { createPlayer()?.attachTextureView(it) }
        return view
    }

    /**
     * Returns null until a source has been recorded.
     */
    fun getOrCreatePlayer(): ExoPlayerBase? {
        val source = source ?: return null
        val cached = player
        // A new player is built when none is cached or the cached one plays a different source,
        // judged by ExoVideoSource equality. A freshly built player is returned without a texture
        // view being attached here.
        if (cached == null || source != cached.videoSource) {
            val created = playerFactory(proxyId, source)
            this.player = created
            return created
        }
        // A reused player gets the current texture view, if the provider has one.
        textureViewProvider()?.let { cached.attachTextureView(it) }
        return cached
    }

    fun createPlayer(): ExoPlayerBase? {
        // Looks up by proxyId in the shared factory, which may return a player other than the
        // cached one.
        return PlayerFactory.instance.getPlayer(proxyId)
    }
}
