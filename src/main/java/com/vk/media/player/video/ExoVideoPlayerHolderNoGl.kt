/*
 * Video player holder without a GL stage, where the player draws straight into the view's surface.
 * The holder itself is the view's SurfaceTextureListener, so surface creation and destruction
 * attach and detach the player's surface. setTextureView handles views whose surface already
 * exists or whose old view is being replaced.
 */
package com.vk.media.player.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.video.view.VideoTextureView

class ExoVideoPlayerHolderNoGl(
    context: Context,
    source: VideoSource?
) : ExoPlayerBase(context, source) {

    private var textureView: VideoTextureView? = null

    /**
     * Null clears the player's video surface; otherwise the texture is wrapped in a new Surface on
     * each call.
     */
    private fun setSurface(surfaceTexture: SurfaceTexture?) {
        if (surfaceTexture == null) {
            player?.clearVideoSurface()
        } else {
            player?.setVideoSurface(Surface(surfaceTexture))
        }
    }

    override fun setTextureView(view: VideoTextureView?) {
        // Если новая playerView != старой
        if (view != null) {
            // Only a different old view is unhooked, so passing the same view again keeps the
            // player's surface and just re-subscribes.
            if (view != textureView) {
                textureView?.run {
                    // Отцепляем старую .
                    surfaceTextureListener = null
                    setSurface(null)
                }
            }

            // Подписывает новую.
            view.surfaceTextureListener = this

            // A surface that already exists gets no available callback, so it is set here. A view
            // not yet attached waits for the listener instead.
            if (view.isAvailable && view.isAttachedToWindow) {
                // установить surface
                setSurface(view.surfaceTexture)
            }
        } else {
            // Если новый playerView == null
            // Отцепляем старую playerView.
            textureView?.surfaceTextureListener = null
            setSurface(null)
        }
        textureView = view
    }

    /**
     * Unlike setTextureView(null), this keeps the textureView reference, so getTextureView still
     * returns the old view.
     */
    override fun releaseView() {
        textureView?.surfaceTextureListener = null
        setSurface(null)
    }

    override fun detachView(view: VideoTextureView?) {
        setTextureView(null)
    }

    override fun getTextureView(): VideoTextureView? = textureView

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Устанавливаем полученный surface на плеер
        player?.setSurfaceTexture(surface)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        player?.setSurfaceTexture(null)
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

}
