/*
 * Draws the camera texture and camera frames onto the current GL surface and hands each frame to
 * an optional recorder listener. onRender runs after the base render check: it reads the
 * drawable's current frame, passes it to the recorder listener, sets the viewport to the display
 * size, then draws and swaps buffers. Config, render-target and reset changes are queued with
 * queueEvent, so they run on the render thread rather than the caller's. initDrawables creates
 * both drawables and releaseResources releases them before delegating to the base class.
 * frameListener lets outside code draw a frame and set a viewport through the same paths.
 */
package com.vk.media.camera

import android.content.Context
import android.graphics.Point
import android.opengl.GLES20
import android.util.Log
import android.view.TextureView
import lib.media.core.MediaUtils
import lib.media.utils.frame.Frame
import com.vk.media.gles.EglDrawable
import com.vk.media.recorder.RecorderBase
import com.vk.media.render.RenderBase
import com.vk.media.render.RenderUtils

/**
 * The context is used only to compute xOffset from screen density, and point sets the preview
 * size.
 */
open class CameraRenderBase(context: Context, listener: TextureView.SurfaceTextureListener, point: Point) :
        RenderBase(listener) {

    companion object {
        private val TAG = CameraRenderBase::class.java.simpleName
    }

    private val frameTimer = Frame.FrameTimer(TAG)
    private val previewSize = CameraUtils.CameraSize(point.x, point.y)
    /**
     * Both drawables stay null until initDrawables and are null again after releaseResources, so
     * every use goes through a safe call.
     */
    private var eglDrawable: EglDrawable? = null
    private var cameraDrawable: CameraDrawable? = null
    /**
     * Flip is fixed at NO_FLIP, so isVerticalFlip returns false and frameListener draws unflipped.
     */
    private val flip = EglDrawable.Flip.NO_FLIP
    /**
     * Extra viewport width in pixels, used only when YUV is in use; for example, a density of 2.75
     * gives (4 * 2.75).toInt() = 11.
     */
    private var xOffset = 0
    private var mirrored = false
    private var recorderListener: RecorderBase.OnRecorderListener? = null
    private val frameListener: FrameListener

    /**
     * Draws the camera texture first, then overlays the camera drawable using the same matrices,
     * and returns the camera texture's timestamp, not the frame's.
     */
    private fun drawFrame(frame: Frame?, flip: EglDrawable.Flip): Long {
        eglDrawable?.drawTexture(cameraTexture.textureId(), mvpMatrix, texMatrix, flip)
        cameraDrawable?.draw(frame, mvpMatrix, texMatrix, flip)
        return cameraTexture.timestamp()
    }

    /**
     * With x = 0, width = 1080 and xOffset = 11, an active, non-mirrored drawable gives
     * glViewport(-11, y, 1091, h), while a mirrored one gives (0, y, 1091, h).
     */
    private fun setViewport(x: Int, y: Int, width: Int, height: Int) {
        var _x = x
        var _width = width

        // An active drawable gets a viewport widened by xOffset, shifted left unless mirrored
        cameraDrawable?.takeIf { it.active }?.let {
            _width += xOffset
            if (!mirrored) {
                _x -= xOffset
            }
        }

        GLES20.glViewport(_x, y, _width, height)
    }

    /**
     * The record size is computed on the caller's thread. A recorder listener that returns false
     * rejects the change, and the drawable keeps its previous frame config.
     */
    protected fun updateDisplayConfig(config: MediaUtils.Config) {
        val portrait = isPortraitOrientation()
        val recordState = CameraUtils.getRecordSize(config, portrait)
        val listener = recorderListener
        if (listener != null) {
            if (!listener.onPreviewConfigChanged(config, portrait)) {
                return
            }
        }
        this.queueEvent(object : Runnable {
            override fun run() {
                cameraDrawable?.setFrameConfig(recordState)
                StringBuilder().apply {
                    append("display:")
                    append(displaySize.toString())
                    append(" record:")
                    append(recordState.toString())
                }.toString()
            }
        })
    }

    /**
     * mirrored is set immediately so setViewport sees it, while the drawable attaches the target
     * later on the render thread.
     */
    protected fun setRenderTarget(target: RenderTarget?, mirror: Boolean) {
        mirrored = mirror
        this.queueEvent(object : Runnable {
            override fun run() {
                cameraDrawable?.attachRenderTarget(target, mirror)
            }
        })
    }

    open fun setOnRecorderListener(listener: RecorderBase.OnRecorderListener?) {
        StringBuilder().apply {
            append("setOnRecorderListener: ")
            append(recorderListener)
            append(" -> ")
            append(listener)
        }.toString()
        recorderListener = listener
    }

    /**
     * Each reference is cleared after release so that a later initDrawables starts with new
     * objects.
     */
    override fun releaseResources(currentEglCtx: Any?) {
        eglDrawable?.let {
            it.release(true)
            eglDrawable = null
        }

        cameraDrawable?.let {
            it.release(true)
            cameraDrawable = null
        }

        super.releaseResources(currentEglCtx)
    }

    /**
     * Returns false only when the base render does; otherwise returns true even if drawing is
     * skipped or throws.
     */
    override fun onRender(): Boolean {
        if (!super.onRender()) return false

        val currentTimeMillis = System.currentTimeMillis()
        val frame = cameraDrawable?.currentFrame
        // The listener gets the frame even when it is null or no surface is available.
        recorderListener?.onFrame(frame, frameTimestamp)
        val renderState = currentSurface()

        if (renderState != null) {
            setViewport(0, 0, displaySize.width(), displaySize.height())

            try {
                // Drawing and swapping happen only when the surface could be made current, and the
                // frame timer ticks only after a successful swap.
                if (renderState.makeCurrent()) {
                    drawFrame(frame, EglDrawable.Flip.NO_FLIP)
                    renderState.swapBuffers()
                    frameTimer.tick(currentTimeMillis)
                }
            } catch (e: Throwable) {
                StringBuilder().apply {
                    append("error: ")
                    append(e)
                    toString()
                }.toString()
            }
        }

        return true
    }

    override fun initDrawables() {
        // This call is outside the try, so a failure here propagates, while a camera drawable
        // failure only leaves cameraDrawable null.
        eglDrawable = RenderUtils.createTextureDrawable(cameraTexture)

        try {
            // Uses the same useYuv flag that decides whether xOffset is set.
            cameraDrawable = if (CameraUtils.useYuv()) CameraDrawable.YUVDrawable() else CameraDrawable.Texture2DDrawable()

        } catch (th: Throwable) {
            StringBuilder().apply {
                append("init error: ")
                append(th)
                Log.e(TAG, toString())
            }
        }
    }

    /**
     * Frame state and the drawable are reset on the render thread, after events queued earlier.
     */
    protected fun releaseCamera() {
        this.queueEvent(object : Runnable {
            override fun run() {
                resetFrameState()
                cameraDrawable?.reset()
            }
        })
    }

    protected fun getRecorderListener() = recorderListener

    fun getFrameListener() = frameListener

    protected fun getPreviewSize() = previewSize

    fun isPortrait() = previewSize.isPortrait()

    fun isVerticalFlip() = flip == EglDrawable.Flip.VERTICAL

    interface RenderTarget {
        fun setFrameCallback(callback: FrameConsumer)
        fun isReady(): Boolean
        fun clear()
    }

    interface FrameConsumer {
        fun onFrame(frame: Frame.Holder)
    }

    /**
     * processFrame returns the camera texture timestamp, and setViewport applies the same xOffset
     * widening as onRender.
     */
    interface FrameListener {
        fun processFrame(frame: Frame): Long
        fun setViewport(x: Int, y: Int, width: Int, height: Int)
    }

    init {
        frameListener = object : FrameListener {
            override fun processFrame(frame: Frame): Long {
                return drawFrame(frame, flip)
            }

            override fun setViewport(x: Int, y: Int, width: Int, height: Int) {
                this@CameraRenderBase.setViewport(x, y, width, height)
            }
        }

        // If the density lookup throws, xOffset stays 0 and the viewport is not widened.
        if (CameraUtils.useYuv()) {
            try {
                xOffset = (4 * context.resources.displayMetrics.density).toInt()
            } catch (th: Exception) {
                StringBuilder().apply {
                    append("can't calc xOffset ")
                    append(th)
                    Log.e(TAG, toString())
                }
            }

        }
    }
}
