/*
 * Lets the user pick a photo, checks that it is large enough for a 4:3 poster, then decodes it
 * twice and shows each copy as the background: first a small blurred preview, then a screen-width
 * copy. The chosen path and the text color live in fields, are saved to the state bundle, and are
 * restored in initView, which reloads the photo. closeScreen encodes the last shown bitmap to a
 * new JPEG off the main thread. On success it returns the file URI, the pixel size and the text
 * color to the view as a NewPosterResult inside an Intent.
 */
package com.vk.newsfeed.posting.newposter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.ColorInt

import base.helpers.common.files.FilePathUtils
import base.helpers.general.misc.FileUtils
import base.helpers.common.images.ImageHelper

import com.vk.attachpicker.PhotoVideoAttachActivity
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder
import com.vk.core.util.BitmapUtils
import com.vk.core.util.Exif
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.dto.common.ImageSize
import com.vk.medianative.MediaImageEncoder
import com.vk.medianative.MediaNative
import com.vk.newsfeed.posting.PostingInteractor

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Callable

import kotlin.math.min

class NewPosterPresenter(
        private val view: NewPosterContract,
        private val arguments: Bundle,
        private val savedState: Bundle
) : NewPosterPresenterContract {

    /**
     * Text color sent with the result. It starts at the first palette entry and changes through
     * setWindowColor or restored state.
     */
    private var textColor = palette[0]
    /**
     * Last bitmap given to showBackground, which is the full-screen copy once both decodes finish.
     * closeScreen encodes it and publishResult reads its size; while it is null, closeScreen does
     * nothing.
     */
    private var backgroundBitmap: Bitmap? = null
    /**
     * Saved in onSaveInstanceState so initView can decode the photo again. It is set before the
     * size check, so a rejected photo's path is kept too.
     */
    private var filePath: String? = null

    /**
     * Wraps the JPEG encode so Single.fromCallable can run it on the io scheduler. A false return
     * from the encoder becomes an exception, so the error path runs instead of publishing.
     */
    private class JpegEncodeCallable(
            private val bitmap: Bitmap,
            private val file: File
    ) : Callable<File> {

        override fun call(): File {
            if (!MediaImageEncoder.encodeJpeg(bitmap, file)) {
                throw IllegalStateException("Can not write bitmap to file")
            }

            return file
        }
    }

    /**
     * Deletes the partly written file when encoding fails, so a failed save leaves no image file
     * behind.
     */
    private class DeleteFileOnError(private val file: File) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            FileUtils.deleteFile(file)
        }
    }

    /**
     * Center-crops the bitmap to the width and height that ImageHelper.calcDeltaSizes returns for
     * POSTER_WIDTH_RATIO, the same sizes loadPhoto checks against the minimum.
     */
    private fun Bitmap.cropToPosterRatio(): Bitmap {
        val (cropWidth, cropHeight) = ImageHelper.calcDeltaSizes(width, height, POSTER_WIDTH_RATIO)
        return BitmapUtils.centerCropBitmap(this, cropWidth, cropHeight)
    }

    /**
     * Opens the picker in single-select mode and does nothing if the view has no context. The cast
     * requires the view to be a FragmentImpl, so the pick comes back through onActivityResult with
     * REQUEST_PHOTO_PICKER.
     */
    private fun openPhotoPicker() {
        view.context?.let { context ->
            val intent = Intent(context, PhotoVideoAttachActivity::class.java).putExtra("single_mode", true)
            (view as FragmentImpl).startActivityForResult(intent, REQUEST_PHOTO_PICKER)
        }
    }

    private fun publishResult(file: File) {
        val uri = file.absolutePath.let {
            if (it.contains('/')) "file://$it" else it
        }
        // Width and height come from the bitmap that was encoded, and fall back to 0 only when it
        // is null.
        val size = ImageSize(uri, backgroundBitmap?.width ?: 0, backgroundBitmap?.height ?: 0, null)
        val result = NewPosterResult(
                textColor = textColor,
                size = size
        )
        val intent = Intent().putExtra("psoterBackground", result)

        view.startIntent(intent)
    }

    @SuppressLint("CheckResult")
    private fun loadPhoto(path: String) {
        filePath = path
        // EXIF orientation in degrees, where 90 and 270 mean the stored pixels are sideways.
        val rotation = Exif.getExifOrientation(File(path))
        // This first pass reads only the bounds, so no pixel memory is allocated. The same options
        // object is reused for the real decodes below.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(path, options)
        val originalWidth = options.outWidth
        val originalHeight = options.outHeight
        // Width and height swap for rotated photos, so the checks use the displayed orientation: a
        // 3000x4000 file with rotation 90 is treated as 4000x3000.
        val isPortrait = rotation == 90 || rotation == 270
        val width = if (isPortrait) originalHeight else originalWidth
        val height = if (isPortrait) originalWidth else originalHeight
        val (calculatedWidth, calculatedHeight) = ImageHelper.calcDeltaSizes(width, height, POSTER_WIDTH_RATIO)

        // If the 4:3 crop would be under MIN_IMAGE_WIDTH x MIN_IMAGE_HEIGHT, only a hint is shown
        // and no decode starts.
        if (calculatedWidth < MIN_IMAGE_WIDTH || calculatedHeight < MIN_IMAGE_HEIGHT) {
            val hint = view.context?.getString(R.string.newposter_error_wrong_size, MIN_IMAGE_WIDTH, MIN_IMAGE_HEIGHT) ?: ""
            view.setHint(hint)
            return
        }

        // Each Triple holds target bounds for inSampleSize and a blur flag; on a 1080 px screen
        // they are 108x144 and 1080x1440. The preview comes first and is blurred with a radius of
        // one tenth of its width. Both reach showBackground, so the sharp copy replaces the
        // preview.
        Observable.fromArray(
                Triple(Screen.width() / 10, 4 * (Screen.width() / 30), true), // Preview
                Triple(Screen.width(), 4 * (Screen.width() / 3), false) // Full screen
        ).map {
            val (viewWidth, viewHeight, needBlur) = it
            // The same options object is reused for both items. map handles them one after the
            // other, so each item restores the original size and sets inSampleSize and
            // inJustDecodeBounds again before it decodes.
            options.outWidth = originalWidth
            options.outHeight = originalHeight
            // inSampleSize is computed from the original bounds against this item's target, so the
            // decoded bitmap is scaled down toward it.
            options.inSampleSize = BitmapUtils.calcInSampleSize(options, viewWidth, viewHeight)
            options.inJustDecodeBounds = false
            // The bitmap is rotated before cropping, so the crop uses the same orientation as the
            // size check.
            var bitmap = BitmapUtils.rotateBitmap(BitmapFactory.decodeFile(path, options), rotation, false)
            bitmap = bitmap.cropToPosterRatio()
            if (needBlur) MediaNative.blurBitmap(bitmap, bitmap.width / 10)
            bitmap
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { showBackground(it) }, RxUtil.errorConsumer())
    }

    /**
     * Runs on the main thread for each decoded bitmap. It enables saving and photo editing and
     * disables polls once any background is shown.
     */
    private fun showBackground(bitmap: Bitmap) {
        backgroundBitmap = bitmap
        view.setLoadingVisible(false)
        view.setPollEnabled(false)
        view.setSaveButtonEnabled(true)
        view.setAttachmentsVisible(true)
        view.setDraftVisible(true)
        view.setPhotoEditingEnabled(true)
        view.setBackgroundBitmap(bitmap)
    }

    /**
     * Success is reported before encoding, even when there is no background. The encode runs on
     * io, the result is published on main, and the subscription goes to the view so it can be
     * disposed with it.
     */
    override fun closeScreen() {
        PostingInteractor.postingTracker().reportSuccess()
        backgroundBitmap?.let { bitmap ->
            val file = FileUtils.newImageFile()
            val subscription = Single.fromCallable(JpegEncodeCallable(bitmap, file))
                    .doOnError(DeleteFileOnError(file))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        publishResult(file)
                    }, RxUtil.errorConsumer())

            view.trackSubscription(subscription)
        }
    }

    /**
     * Stores the color for the result and tints the view's accent. It does not call setTextColor,
     * unlike the restore in initView.
     */
    override fun setWindowColor(@ColorInt color: Int) {
        textColor = color
        view.setAccentColor(color)
    }

    /**
     * Both keyboard callbacks open the photo picker.
     */
    override fun showKeyboard() {
        openPhotoPicker()
    }

    override fun hideKeyboard() = openPhotoPicker()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
            // The picker's result_files list takes precedence and its first entry is cast to Uri;
            // otherwise the plain intent data is used. An empty list or no data gives null, and
            // nothing loads.
            val uri: Uri? = when {
                data?.hasExtra("result_attachments") == true -> {
                    val filePaths = data.getBundleExtra("result_attachments").getParcelableArrayList<Parcelable>("result_files") ?: emptyList()
                    if (filePaths.isEmpty()) {
                        null
                    } else {
                        filePaths[0] as Uri
                    }
                }
                data != null -> data.data
                else -> null
            }
            // Resolves the URI to a file path; the !! requires the view to still have a context
            // when the result arrives.
            uri?.let { FilePathUtils.getPath(view.context!!, it) }?.let { loadPhoto(it) }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Stores null when no photo was picked, and initView skips an empty or missing path.
        bundle.putString(KEY_PHOTO, filePath)
        bundle.putInt(KEY_COLOR, textColor)
    }

    override fun initView() {
        super.initView()
        view.setColorOptions(palette)

        // Missing or empty text is replaced by the default hint.
        arguments.getString("text", "")?.let {
            view.setDescription(if (it.isEmpty()) {
                AppContextHolder.context.getString(R.string.newposter_hint)
            } else {
                it
            })
        }

        val textSize = arguments.getInt("textSize", defaultTextSize)
        view.setSelectedColorIndex(min(defaultTextSize, textSize))

        // Restoring the photo calls loadPhoto, which starts the asynchronous decode again.
        savedState.run {
            if (containsKey(KEY_PHOTO)) {
                val photo = getString(KEY_PHOTO, "")
                if (photo.isNotEmpty()) {
                    loadPhoto(photo)
                }
            }

            if (containsKey(KEY_COLOR)) {
                val color = getInt(KEY_COLOR, palette[0])
                view.setAccentColor(color)
                view.setTextColor(color)
                textColor = color
            }
        }
    }

    companion object {

        /**
         * Matched against the request code in onActivityResult.
         */
        private const val REQUEST_PHOTO_PICKER = 10
        /**
         * Poster width over height (4:3), used both for the minimum-size check and for cropping.
         */
        private const val POSTER_WIDTH_RATIO = 4f / 3f
        private const val MIN_IMAGE_WIDTH = 550
        private const val MIN_IMAGE_HEIGHT = 413
        /**
         * 22 dp converted to pixels for this device.
         */
        private val defaultTextSize = Screen.dp(22)
        private val palette = listOf(0xff000000.toInt(), 0xffffffff.toInt(),
                0xffe64646.toInt(), 0xffff9300.toInt(), 0xffffcb00.toInt(),
                0xff62da37.toInt(), 0xff00aef9.toInt(), 0xffcc74e1.toInt())


        /**
         * Bundle keys shared by onSaveInstanceState and initView.
         */
        private const val KEY_COLOR = "textColor"
        private const val KEY_PHOTO = "filePath"
    }
}
