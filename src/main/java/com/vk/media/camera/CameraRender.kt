// Stand-in (the camera's GL renderer, which can't run here: no EGL context under Robolectric; see
// README "Stand-ins"): it keeps the camera, the decoders it hands frames to, its mask state and
// the processor's sizes, and draws nothing.
package com.vk.media.camera

import android.content.Context
import android.graphics.Point
import android.view.TextureView
import com.vk.media.render.RenderBase
import lib.media.core.MediaUtils

open class CameraRender(context: Context, listener: TextureView.SurfaceTextureListener, targetSize: Point) :
    CameraRenderBase(context, listener, targetSize) {

    /** The processor's sizes without and with a mask. */
    class RenderConfigs(val defaultConfig: MediaUtils.RenderConfig, val maskConfig: MediaUtils.RenderConfig)

    /**
     * Each side of the mask size is half the target's, with integer division: a 1280x720 target
     * gives 640x360, and 721 rows give 360.
     */
    protected val renderConfigs = RenderConfigs(MediaUtils.RenderConfig(targetSize.x, targetSize.y),
        MediaUtils.RenderConfig(targetSize.x / 2, targetSize.y / 2))
    /**
     * Stays -1 until start copies the proxy's id.
     */
    protected var cameraId = -1
    protected var started = false
    protected var maskLoaded = false
    private var camera: CameraManager.CameraProxy? = null
    private val encoders = ArrayList<CameraSource.OnCameraDecoderCallback>()

    /**
     * Order matters: the camera and encoders are stored first, then the processor is prepared for
     * the camera id, then the mask is reset without an event, and only then is rendering switched
     * on.
     */
    open fun start(camera: CameraManager.CameraProxy, vararg encoders: CameraSource.OnCameraDecoderCallback) {
        this.camera = camera
        cameraId = camera.cameraId()
        // Replaces the previous start's encoders rather than adding to them.
        this.encoders.clear()
        this.encoders.addAll(encoders)
        started = true
        prepareProcessor(cameraId)
        applyMask(true, false)
        setRenderingState(RenderBase.RenderingState.RENDER)
    }

    /**
     * Clears the state that start set, then releases the camera; the surface is released only when
     * releaseSurface is true, and is otherwise kept.
     */
    open fun release(releaseSurface: Boolean) {
        started = false
        maskLoaded = false
        camera = null
        encoders.clear()
        releaseCamera()
        if (releaseSurface) {
            getSurface().release()
        }
    }

    open fun applyMask(reset: Boolean, sendEvent: Boolean) {
    }

    open fun prepareProcessor(cameraId: Int) {
    }

    /**
     * Only forgets the mask; started and the camera stay as they are.
     */
    open fun resetProcessor() {
        maskLoaded = false
    }

    open fun getConfig(): MediaUtils.RenderConfig = renderConfigs.defaultConfig

    open fun hasMask(): Boolean = false
}
