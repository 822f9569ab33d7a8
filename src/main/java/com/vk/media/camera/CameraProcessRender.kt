/*
 * Adds native mask processing on top of CameraRender. start creates the native processor and
 * restarts rendering only when the mask, the camera or the started state requires it. applyMask
 * resolves the current mask to a file and loads it into the processor. release unloads the mask,
 * and when the surface is also released it frees the processor. Whether a mask is set decides
 * which render config sizes the processor.
 */
package com.vk.media.camera

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.TextureView
import com.vk.log.L
import com.vk.media.camera.masks.CameraMasksUtils
import com.vk.media.render.RenderBase
import com.vk.medianative.MediaNative
import lib.media.core.MediaUtils

class CameraProcessRender(context: Context, listener: TextureView.SurfaceTextureListener, targetSize: Point) :
    CameraRender(context, listener, targetSize) {

    private var currentMask: String? = null

    /**
     * A null or empty current mask never counts as active, even if mask is also null, because
     * hasMask() is checked first.
     */
    private fun isMaskActive(mask: String?): Boolean =
        hasMask() && TextUtils.equals(currentMask, mask)

    fun onMouseTap(eventType: Int, x: Float, y: Float) {
        MediaNative.cameraProcessorMouseTap(eventType, x, y)
    }

    fun start(camera: CameraManager.CameraProxy, mask: String?, vararg encoders: CameraSource.OnCameraDecoderCallback) {
        // The processor is created before the early-return check, so this call runs even when
        // start does nothing else.
        MediaNative.cameraProcessorCreate()

        val cameraIdChanged = cameraId != camera.cameraId()
        // && binds tighter than ||. For example, if rendering has started with mask "a" on the
        // same camera, start(…, "a") returns early; switching cameras restarts it. A missing
        // surface always returns early.
        if (started && isMaskActive(mask) && !cameraIdChanged || getSurface() == null) {
            return
        }

        currentMask = mask
        super.start(camera, *encoders)
    }

    override fun release(releaseSurface: Boolean) {
        super.release(releaseSurface)

        MediaNative.cameraProcessorLoad(null, false)
        if (releaseSurface) {
            MediaNative.cameraProcessorRelease()
            currentMask = null
        }
    }

    override fun applyMask(reset: Boolean, sendEvent: Boolean) {
        // When no event is requested and a mask is already loaded, the processor is left as it is.
        if (!sendEvent && maskLoaded) {
            return
        }

        prepareProcessor(cameraId)

        val file = CameraMasksUtils.getMaskFile(currentMask)
        // A missing mask file marks the mask as not loaded, so a later call tries again.
        if (!file.exists()) {
            maskLoaded = false
            return
        }

        if (reset) {
            setRenderingState(RenderBase.RenderingState.PAUSE)
        }

        if (!maskLoaded || sendEvent) {
            L.debug("processing: start apply mask=${file.absolutePath}")
            // maskLoaded takes the native result, so a failed load is retried on the next
            // applyMask.
            maskLoaded = MediaNative.cameraProcessorLoad(file.absolutePath, CameraUtils.isFrontCamera(cameraId))
        }
    }

    override fun prepareProcessor(cameraId: Int) {
        super.prepareProcessor(cameraId)

        // The processor is sized from getConfig(), so the mask config is used only if a mask was
        // set before this runs.
        if (CameraMasksUtils.isEnabled()) {
            getConfig().let {
                MediaNative.cameraProcessorInit(CameraMasksUtils.getResourcesPath(), it.width(), it.height())
            }
        }
    }

    override fun resetProcessor() {
        super.resetProcessor()

        MediaNative.cameraProcessorLoad(null, CameraUtils.isFrontCamera(cameraId))
    }

    override fun getConfig(): MediaUtils.RenderConfig =
        if (hasMask()) renderConfigs.maskConfig else renderConfigs.defaultConfig

    override fun hasMask(): Boolean = !TextUtils.isEmpty(currentMask)

    companion object {

        @JvmStatic
        fun isSupported(): Boolean = MediaNative.isMediaSupported()

        @JvmStatic
        fun getVersion(): Int {
            // Unsupported devices report version 0 without calling into the processor.
            return if (isSupported()) {
                MediaNative.cameraProcessorGetVersion()
            } else {
                0
            }
        }
    }
}
