/*
 * Draws an attachment's upload state over its preview: a progress ring with a cancel icon and a
 * round failed-status icon, both centered in the given FrameLayout and both hidden at first.
 * setProgress hides the icon and shows the ring, so progress reported after a failure switches the
 * item back to uploading. Each view's visibility is mirrored in a field that callers query, since
 * the ring shows and hides with an animation. The holder sets both click listeners: the icon's for
 * a tap on a failed item, and the ring's for cancelling.
 */
package com.vk.newsfeed.holders.zhukov

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.vk.core.extensions.applyFilter
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDimenPx
import com.vk.core.view.UploadProgressView
import com.vk.extensions.visible
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import me.grishka.appkit.utils.V

/**
 * Upload progress and a round status icon laid over an attachment preview.
 */
internal class PostingUploadOverlay(layout: FrameLayout) {
    /**
     * The icon and progress ring use the same size resource, so they overlap exactly.
     */
    private companion object {
        /**
         * Read once from the application context and shared by every overlay.
         */
        private val progressSize = AppContextHolder.context.getDimenPx(R.dimen.posting_upload_progress_size)
        private val lineWidth = Screen.dp(2)
        private val imageSize = AppContextHolder.context.getDimenPx(R.dimen.posting_upload_progress_size)
        /**
         * Keeps the icon 4 dp in from its oval background on each side.
         */
        private val imagePadding = Screen.dp(4)
    }

    /**
     * One layer color tints both the progress background and the icon's oval background.
     */
    private val layerColor = layout.context.getColorCompat(R.color.posting_upload_layer)
    private val progressView = UploadProgressView(layout.context).apply {
        id = R.id.progress_view
        setCancelIconVisible(true)
        setLayerColor(layerColor)
        setLineColor(Color.WHITE)
        setCancelIconResource(R.drawable.ic_posting_upload_cancel)
        setLineWidth(lineWidth)
        // Both views start hidden; callers show them through the setters, which also track the
        // state.
        visible = false
    }
    private val imageView = VKImageView(layout.context).apply {
        id = R.id.posting_upload_status
        // The oval behind the error icon makes the status a circle of imageSize.
        val drawable = ShapeDrawable(OvalShape())
        drawable.applyFilter(layerColor)
        background = drawable
        setImageResource(R.drawable.ic_posting_upload_error)
        setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
        visible = false
    }

    init {
        // The icon is added first, so the progress view draws above it.
        layout.addView(imageView, FrameLayout.LayoutParams(imageSize, imageSize).apply {
            gravity = Gravity.CENTER
        })
        layout.addView(progressView, FrameLayout.LayoutParams(progressSize, progressSize).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * Reporting progress always switches to the progress view: the status icon is hidden and the
     * ring shown if needed.
     */
    fun setProgress(progress: Int, max: Int) {
        // The icon is hidden only if it shows, so a stream of progress updates does not keep
        // rewriting its state.
        if (imageView.visible) {
            setImageVisible(false)
        }
        // Checked against the field, so repeated updates call the animated show only once after
        // the ring was hidden.
        if (!isProgressVisible()) {
            setProgressVisible(true)
        }
        progressView.setProgressValue(progress)
        // Value is set before max; a ratio such as 30 of 100 shows as 30 percent.
        progressView.progressMax = max
    }

    fun setCancelListener(listener: View.OnClickListener?) {
        // The listener is set on the whole progress view, so a tap anywhere on the ring triggers
        // it, not only a tap on the cancel icon; null clears it.
        progressView.setOnClickListener(listener)
    }

    fun setImageVisible(visible: Boolean) {
        imageView.visible = visible
        // Visibility is kept in a field as well so callers can query it without reading the view.
        this.imageVisible = visible
    }

    fun isImageVisible() = this.imageVisible

    fun setImageClickListener(listener: View.OnClickListener?) {
        imageView.setOnClickListener(listener)
    }

    fun setProgressVisible(visible: Boolean) {
        // Visibility change is animated over 300 ms, so the view may still be drawn briefly after
        // hiding; the field is updated at once.
        V.setVisibilityAnimated(progressView, if (visible) View.VISIBLE else View.GONE, true, 300)
        this.progressVisible = visible
    }

    /**
     * Must be called after init, since the layout params exist only once both views are added.
     */
    fun setGravity(gravity: Int) {
        (imageView.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        (progressView.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    fun isProgressVisible() = this.progressVisible

    /**
     * Both flags start false, to match the views, which are built hidden.
     */
    private var imageVisible: Boolean = false

    private var progressVisible: Boolean = false

}
