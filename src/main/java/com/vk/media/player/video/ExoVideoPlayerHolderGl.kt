/*
 * Video player holder that puts a GL renderer between the view and the player. The view's
 * SurfaceTextureListener is the renderer's listener. When a surface appears, the player is given
 * the renderer's texture if it has one, or else the view's surface. The renderer is sized once at
 * construction from the source, with the size capped to the display. Errors it reports reach
 * onPlayerError, which forwards them to the state listener through the handler.
 */
package com.vk.media.player.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.vk.core.util.Screen
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.k.PlayerUtils
import com.vk.media.player.video.j.PlayerRender
import com.vk.media.player.video.j.RenderTracker
import com.vk.media.player.video.view.VideoTextureView
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

class ExoVideoPlayerHolderGl(
    context: Context,
    source: VideoSource?
) : ExoPlayerBase(context, source), RenderCallback.ErrorCallback {

    private val renderer: RenderCallback.RenderHost
    private var renderTracker: RenderTracker? = null
    private var textureView: VideoTextureView? = null

    /**
     * Stalled while the renderer has no video yet or the global render options are enabled. In
     * either case onSurfaceTextureAvailable calls play() again if playback is wanted.
     */
    private val isRenderStalled: Boolean
        get() = !isRendererReady || PlayerUtils.renderOptions.isEnabled()

    private val surfaceTexture: SurfaceTexture?
        get() = renderer.getSurfaceTexture()

    private val isRendererReady: Boolean
        get() = renderer.hasRenderVideo()


    init {
        var width = source?.width ?: 0
        var height = source?.height ?: 0
        val screenSize = Screen.getDisplaySize(context)
        val videoArea = width * height

        // Falls back to the full display size when the source has no size (a null source or a zero
        // side) or when its area exceeds the screen's. For example, a 3840x2160 source has 8294400
        // pixels against 2527200 on a 1080x2340 screen, so the renderer becomes 1080x2340. Only
        // area is compared, so one side alone may still be larger than the screen.
        if (videoArea == 0 || videoArea > screenSize.x * screenSize.y) {
            width = screenSize.x
            height = screenSize.y
        }

        // The tracker exists only while the debug renderer feature is on; otherwise null is passed
        // to the renderer.
        renderTracker = if (FeatureManager.isEnabled(Features.Type.FEATURE_DEBUG_VIDEO_RENDERER)) RenderTracker(this) else null
        renderer = PlayerRender(width, height, this, this, renderTracker, logger)
    }

    private fun notifySurfaceAvailable(target: VideoTextureView?, listener: TextureView.SurfaceTextureListener) {
        if (target != null && target.isAvailable) {
            listener.onSurfaceTextureAvailable(target.surfaceTexture, target.width, target.height)
        }
    }

    private fun notifySurfaceDestroyed(target: VideoTextureView, listener: TextureView.SurfaceTextureListener) {
        target.surfaceTexture?.run {
            listener.onSurfaceTextureDestroyed(this)
        }
    }

    override fun detachView(view: VideoTextureView?) {
        setTextureView(null)
    }

    /**
     * Posts to the handler so the state listener hears about the error on that handler's thread.
     * It always reports code 10 whatever the throwable is, and the listener is checked again when
     * the post runs.
     */
    override fun onPlayerError(error: Throwable?) {
        if (stateListener != null) {
            handler.post {
                stateListener?.onError(this@ExoVideoPlayerHolderGl, 10)
            }
        }
    }

    /**
     * Unhooks the old view first so it stops feeding the renderer. A new view gets the renderer's
     * transform and listener, and if its surface already exists the listener is told at once,
     * because no available callback will follow. With null, the old view's existing surface is
     * reported as destroyed instead.
     */
    override fun setTextureView(view: VideoTextureView?) {
        val listener: TextureView.SurfaceTextureListener = renderer.surfaceTextureListener
        textureView?.surfaceTextureListener = null

        if (view != null) {
            renderer.setTransform(view.mvpMatrix)
            view.surfaceTextureListener = listener

            notifySurfaceAvailable(view, listener)
        } else if (textureView?.surfaceTexture != null) {
            notifySurfaceDestroyed(textureView!!, listener)
        }
        textureView = view
    }

    override fun releaseView() {
        setTextureView(null)
    }

    override fun getTextureView(): VideoTextureView? = textureView

    /**
     * Hands the surface to the renderer first, then chooses what the player draws into: the
     * renderer's own texture if it has made one, else the raw surface.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        renderer.onSurfaceAvailable(surface, width, height)

        val texture = surfaceTexture
        val player = player

        // У плеера уже есть surface, а рендерер отдал свою текстуру — повторно не устанавливаем
        if (player != null && player.hasSurface() && texture != null) {
            return
        }

        val target = texture ?: surface

        // Replays play() before attaching the surface when rendering is stalled and playback was
        // requested.
        if (isRenderStalled) {
            if (this.player?.playWhenReady == true) {
                play()
            }
        }
        this.player?.setSurfaceTexture(target)
    }


    /**
     * Detaches the player's surface; returning true lets TextureView release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        player?.setSurfaceTexture(null)
        return true
    }

    /**
     * Keeps the renderer's output size in step with the view's size.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        renderer.setRenderSize(width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

}
