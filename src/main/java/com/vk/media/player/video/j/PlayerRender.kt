/*
 * Hosts a RenderVideo that draws player frames into a texture: the constructor builds it and takes
 * its texture listener, the host methods forward resize, surface and transform requests to it, and
 * its callbacks come back here. Drawn frames are counted by the optional RenderTracker. Render
 * errors go to the player's error callback and to VkTracker, and the first frame is tracked as a
 * render success.
 */
package com.vk.media.player.video.j

import android.graphics.SurfaceTexture
import android.view.TextureView.SurfaceTextureListener
import com.vk.media.logging.Logger
import com.vk.media.player.k.PlayerEvent
import com.vk.media.player.video.RenderCallback
import com.vk.media.render.RenderTexture
import com.vk.media.render.RenderVideo
import com.vk.media.render.RenderVideoCallback
import com.vk.metrics.eventtracking.VkTracker

internal class PlayerRender(
    width: Int,
    height: Int,
    listener: SurfaceTextureListener,
    private val callback: RenderCallback.ErrorCallback,
    private val tracker: RenderTracker?,
    logger: Logger
) : RenderCallback.RenderHost,
    RenderVideoCallback {

    private var video: RenderVideo? = null
    /**
     * Set in init from the RenderVideo, so callers get the renderer's own listener, not the
     * listener passed to the constructor.
     */
    private val surfaceListener: SurfaceTextureListener
    private val errorHandler =
        RenderErrorHandler()

    // Reports EGL failures of the texture renderer to the tracker
    class RenderErrorHandler : RenderTexture.TextureErrorListener {
        override fun onTextureError(error: RenderTexture.Renderer.Error, throwable: Throwable?) {
            when (error) {
                RenderTexture.Renderer.Error.ERROR_EGL -> VkTracker.logException(throwable!!)
                else -> {
                }
            }
        }
    }

    override val surfaceTextureListener: SurfaceTextureListener
        get() = surfaceListener

    override fun onFrameDrawn() {
        tracker?.recordFrame()
    }

    override fun hasRenderVideo(): Boolean {
        return video != null
    }

    override fun getSurfaceTexture(): SurfaceTexture? {
        return video?.surfaceTexture
    }

    /**
     * Each forwarder returns Unit when no RenderVideo exists; in this class video is only
     * assigned, in init.
     */
    override fun setRenderSize(
        width: Int,
        height: Int
    ) = video?.postResize(width, height) ?: Unit

    override fun onSurfaceAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) = video?.postSetTexture(surfaceTexture, width, height) ?: Unit

    override fun onError(error: Throwable) {
        callback.onPlayerError(error)
        VkTracker.logException(error)
        VkTracker.trackEvent(PlayerEvent.buildRenderErrorEvent())
    }

    override fun onFirstFrame() {
        VkTracker.trackEvent(PlayerEvent.buildRenderSuccessEvent())
    }

    override fun setTransform(matrix: FloatArray?) = video?.setTransform(matrix) ?: Unit

    /**
     * Must stay below the errorHandler declaration. Properties and init blocks run in text order,
     * so moving this block up would pass a null handler to RenderVideo.
     */
    init {
        video = RenderVideo(
            logger,
            width, height,
            this, listener,
            errorHandler
        )
        surfaceListener = video!!.textureListener
    }
}
