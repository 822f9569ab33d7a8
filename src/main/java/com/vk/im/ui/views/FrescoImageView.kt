/*
 * Both image setters store a list and call reload, which picks one image and loads its URL through
 * the base view, or clears the base view when there is none. Local images win whenever present,
 * the largest by area. Remote ones are chosen against the current width, so a width change reloads
 * them. Rounding is stored as a circle flag plus four radii and is reapplied to the hierarchy on
 * each change.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.util.measure.ScaleType as MeasureScaleType
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.imageloader.view.GenericVKImageView

/**
 * The chat's picture view: a local image (a file being sent) wins over the remote ones; of the remote
 * images the smallest one at least as wide as the view is loaded (the largest when none is).
 */
open class FrescoImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GenericVKImageView(context, attrs, defStyle) {

    /**
     * Replaced, not merged, by each setter; a null list becomes empty.
     */
    private var localImages: List<Image> = emptyList()
    private var remoteImages: List<Image> = emptyList()
    private var isCircle = false
    /**
     * Top left, top right, bottom right, bottom left, the order in which
     * RoundingParams.fromCornersRadii takes them.
     */
    private val radii = FloatArray(4)

    fun setLocalImage(image: Image?) = setLocalImage(listOfNotNull(image))

    fun setLocalImage(images: ImageList?) = setLocalImage(images?.images)

    fun setLocalImage(images: List<Image>?) {
        localImages = images ?: emptyList()
        reload()
    }

    fun setRemoteImage(image: Image?) = setRemoteImage(listOfNotNull(image))

    fun setRemoteImage(images: ImageList?) = setRemoteImage(images?.images)

    fun setRemoteImage(images: List<Image>?) {
        remoteImages = images ?: emptyList()
        reload()
    }

    fun hasImage(): Boolean = localImages.isNotEmpty() || remoteImages.isNotEmpty()

    fun setPlaceholder(drawable: Drawable?) = setPlaceholderImage(drawable)

    fun setPlaceholder(@DrawableRes resId: Int) = setPlaceholderImage(ContextCompat.getDrawable(context, resId))

    fun setErrorImage(drawable: Drawable?) = hierarchy.setFailureImage(drawable)

    fun setBgFillDrawable(drawable: Drawable?) = hierarchy.setBackgroundImage(drawable)

    fun setScaleType(type: MeasureScaleType) = setActualScaleType(
        when (type) {
            MeasureScaleType.CENTER_CROP -> ScalingUtils.ScaleType.CENTER_CROP
            // Maps to the same Fresco crop as CENTER_CROP.
            MeasureScaleType.CENTER_CROP_UPSCALE -> ScalingUtils.ScaleType.CENTER_CROP
            MeasureScaleType.FIT_CENTER -> ScalingUtils.ScaleType.FIT_CENTER
        }
    )

    fun setIsCircle(circle: Boolean) {
        isCircle = circle
        applyRounding()
    }

    fun setCornerRadius(radius: Int) = setCornerRadius(radius, radius, radius, radius)

    fun setCornerRadius(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        radii[0] = topLeft.toFloat()
        radii[1] = topRight.toFloat()
        radii[2] = bottomRight.toFloat()
        radii[3] = bottomLeft.toFloat()
        applyRounding()
    }

    /** The corners of a picture in a grid. */
    fun setCornerRadius(corners: Corners) =
        setCornerRadius(corners.topLeft, corners.topRight, corners.bottomRight, corners.bottomLeft)

    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) =
        setCornerRadius(topLeft, topRight, bottomRight, bottomLeft)

    /** Forgets both images; the placeholder shows. */
    override fun clear() {
        localImages = emptyList()
        remoteImages = emptyList()
        super.clear()
    }

    fun clearImage() = clear()

    private fun applyRounding() {
        hierarchy.roundingParams = if (isCircle) {
            // The circle flag wins: the stored radii are kept but not applied while it is set.
            RoundingParams.asCircle()
        } else {
            RoundingParams.fromCornersRadii(radii[0], radii[1], radii[2], radii[3])
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the remote pick depends on width, so only it is redone, and only when the width
        // changed.
        if (w != oldw && localImages.isEmpty() && remoteImages.isNotEmpty()) reload()
    }

    private fun reload() {
        val image = localImages.maxByOrNull { it.getArea() } ?: pickRemote()
        // With no image at all, the base view is cleared instead of loading.
        if (image == null) super.clear() else load(image.getUrl())
    }

    private fun pickRemote(): Image? {
        // Before the first layout the width is 0, so the layout width is used instead;
        // MATCH_PARENT or WRAP_CONTENT there is negative and lets every image pass the filter.
        val width = if (width > 0) width else layoutParams?.width ?: 0
        // Example: images 130, 604 and 807 wide give 604 in a 500 px view; in a 1000 px view none
        // is wide enough, so the one with the largest area is taken.
        return remoteImages.filter { it.width >= width }.minByOrNull { it.width }
            ?: remoteImages.maxByOrNull { it.getArea() }
    }
}
