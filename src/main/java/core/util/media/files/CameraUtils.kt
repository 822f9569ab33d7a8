/*
 * Maps two camera request codes to fixed file names in the hidden directory, so each new capture
 * replaces the last one, and hands finished files to the media scanner.
 */
package core.util.media.files

import android.content.Context
import android.media.MediaScannerConnection
import base.helpers.general.misc.FileUtils
import java.io.File

/**
 * The camera's requests of the pickers: a photo (or video) taken for request code [PHOTO]
 * ([VIDEO]) is written to the request's output file, which the gallery then scans into the media
 * store.
 */
object CameraUtils {
    const val PHOTO = 0x7a10
    const val VIDEO = 0x7a11

    @JvmStatic
    fun isCameraRequest(requestCode: Int): Boolean = requestCode == PHOTO || requestCode == VIDEO

    /**
     * getOutputFile gives the video file name for any code other than PHOTO, unrelated codes
     * included.
     */
    @JvmStatic
    fun isPhotoRequest(requestCode: Int): Boolean = requestCode == PHOTO

    /** The file the camera writes for [requestCode]. */
    @JvmStatic
    fun getOutputFile(requestCode: Int): File =
        File(FileUtils.getHiddenDir(), if (isPhotoRequest(requestCode)) "camera_photo.jpg" else "camera_video.mp4")

    @JvmStatic
    fun scanFile(context: Context, file: File, listener: MediaScannerConnection.OnScanCompletedListener?) {
        // A null mime array lets the scanner infer the type from the file extension, and the
        // listener may be null.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, listener)
    }
}
