/*
 * Runs a QR scanner. On each resume the activity gets the camera permission and opens the back
 * camera. Preview frames go through the preview callback to a CameraDecodeHandler worker, which
 * calls this activity's decoder methods on its own thread and passes frames on to the QR reader.
 * The fields the worker reads are volatile because the main thread writes them. onPause closes the
 * camera, so every resume opens it again. A result, a refused permission or a camera that fails to
 * open all finish the screen.
 */
package com.vk.cameraui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.TextureView
import android.widget.Toast
import com.google.zxing.client.result.URIParsedResult
import com.vk.media.camera.CameraDecodeHandler
import com.vk.media.camera.CameraHolder
import com.vk.media.camera.CameraManager
import com.vk.media.camera.CameraSource
import com.vk.media.camera.CameraUtils
import com.vk.media.camera.qrcode.CameraQRDecoderCallback
import com.vk.media.camera.qrcode.CameraQRUtils

/**
 * The app's camera screen as [builder.CameraBuilder] opens it in QR mode: the back camera's preview, whose
 * frames a decode worker ([CameraDecodeHandler]) hands to the QR reader; a code found opens its link (other
 * codes show their text) and the screen closes.
 */
class CameraActivity : Activity(), CameraSource.CameraDecodeListener, CameraSource.OnCameraDecoderCallback,
    CameraQRUtils.QrResultListener, TextureView.SurfaceTextureListener {

    private val holder = CameraHolder.getInstance()
    private lateinit var preview: TextureView
    private var device: CameraManager.CameraDevice? = null
    private var worker: CameraDecodeHandler? = null
    /**
     * Created once on first use, with this activity as both context and listener; the frame filter
     * and the worker share this one reader.
     */
    private val qrReader by lazy { CameraQRDecoderCallback(this).apply { setListener(this@CameraActivity) } }

    /**
     * Volatile because the decode worker reads these fields from its thread while the main thread
     * writes them.
     */
    @Volatile private var active = false
    @Volatile private var decoder: CameraSource.OnCameraDecoderCallback? = null
    @Volatile private var rotation = 0
    @Volatile override var frameSize = CameraUtils.CameraSize(0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preview = TextureView(this)
        preview.surfaceTextureListener = this
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, because every pause closes the camera.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            // The answer arrives in onRequestPermissionsResult, which either opens the camera or
            // finishes the screen.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA) return
        // An empty result, as when the request is interrupted, counts as a refusal and closes the
        // screen.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openCamera() else finish()
    }

    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    private fun openCamera() {
        // A repeat call while a camera is open does nothing, for example when the permission
        // answer comes after a resume has already opened it.
        if (device != null) return
        val cameraId = holder.backCameraId
        // If no camera can be opened, the screen closes.
        val opened = holder.tryOpenCamera(cameraId) ?: run { finish(); return }
        device = opened
        val size = opened.parameters.previewSize
        frameSize = CameraUtils.CameraSize(size.width, size.height)
        // Stores the sensor's orientation, which onFrame later hands to the decoder in place of
        // the worker's own rotation value.
        rotation = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }.orientation
        // Set before the worker is created, since the worker asks isActive.
        active = true
        // The worker is handed the opened camera and the reader as its decoder callback.
        worker = CameraDecodeHandler(this).apply {
            postCameraProxy(opened)
            postDecoderCallback(qrReader)
        }
        // Frames are posted only when the reader's shouldDecode agrees; all other frames are
        // dropped.
        opened.camera().setPreviewCallback { data, _ ->
            if (qrReader.shouldDecode()) worker?.postFrame(data)
        }
        // If the texture already exists, the preview starts now; otherwise
        // onSurfaceTextureAvailable starts it later.
        preview.surfaceTexture?.let { startPreview(it) }
    }

    private fun startPreview(texture: SurfaceTexture) {
        // With no open camera there is nothing to start.
        val camera = device?.camera() ?: return
        camera.setPreviewTexture(texture)
        camera.startPreview()
    }

    private fun closeCamera() {
        val opened = device ?: return
        // Cleared first, so a repeat call returns at once and openCamera can open the camera again
        // later.
        device = null
        // The preview callback is removed before the worker quits, so no frame is posted to a
        // stopped worker.
        opened.camera().setPreviewCallback(null)
        worker?.quit()
        worker = null
        holder.closeCamera(false)
    }

    // The decode worker's side (its thread)

    override fun isActive(): Boolean = active

    /**
     * After the worker quits, isActive reports false.
     */
    override fun onQuit() {
        active = false
    }

    override fun setCamera(camera: CameraManager.CameraProxy) {
        // the preview is this screen's; the decoder needs no more of the camera
    }

    /**
     * Stored for onFrame, which forwards each frame to it.
     */
    override fun setDecoderCallback(callback: CameraSource.OnCameraDecoderCallback) {
        decoder = callback
    }

    override fun onFrame(data: ByteArray?, width: Int, height: Int, rotation: Int) {
        // Passes the sensor orientation read in openCamera rather than the rotation argument.
        decoder?.onFrame(data, width, height, this.rotation)
    }

    // The QR reader's results (main thread)

    override fun onQrFound(info: CameraQRDecoderCallback.QrInfo) {
        // A result that arrives after finish has been called is ignored.
        if (isFinishing) return
        val result = info.result
        // Only a link result opens something; any other kind of code shows its raw text.
        if (result is URIParsedResult) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.uri)))
            } catch (e: ActivityNotFoundException) {
                // If no app can open the link, its text is shown instead.
                Toast.makeText(this, info.rawText, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, info.rawText, Toast.LENGTH_LONG).show()
        }
        // Closes after any result, so each opening scans one code.
        finish()
    }

    override fun onQrNotFound() = Unit

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Starts the preview once the surface exists, if the camera is already open.
        startPreview(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    /**
     * Returning true lets the view release the texture; the camera itself is closed in onPause.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

    private companion object {
        /**
         * The request code that onRequestPermissionsResult matches against.
         */
        const val REQUEST_CAMERA = 1
    }
}
