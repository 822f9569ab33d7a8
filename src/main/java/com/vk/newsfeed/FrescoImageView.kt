/*
 * Picks one URL to load from a local image and a list of remote sizes. Every setLocalImage or
 * setRemoteImage call stores its value and calls reload, which chooses by the view's width and
 * passes the URL to the base view's load. The other setters only adjust the drawee hierarchy
 * (scale type, placeholder, rounding, fade) or the decode flag, and load nothing by themselves.
 */
package com.vk.newsfeed

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.util.measure.ScaleType as MeasureScaleType
import com.vk.dto.common.ImageSize
import com.vk.imageloader.view.GenericVKImageView

/**
 * The feed's image view over a photo's sizes: it loads the smallest size that covers its width
 * (a local image, when set, first), the placeholder until then.
 */
open class FrescoImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GenericVKImageView(context, attrs, defStyle) {

    private var ignoreTrafficSaver: () -> Boolean = { false }
    private var localImage: ImageSize? = null
    private var remoteImages: List<ImageSize> = emptyList()

    /**
     * Only FIT_CENTER keeps its meaning; every other measure scale type becomes CENTER_CROP.
     */
    fun setScaleType(type: MeasureScaleType) = setActualScaleType(
        when (type) {
            MeasureScaleType.FIT_CENTER -> ScalingUtils.ScaleType.FIT_CENTER
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
    )

    fun setPlaceholder(drawable: Drawable?) = setPlaceholderImage(drawable)

    /** Whether the picture fills the whole view, cropped to it (else it fits inside). */
    fun setFillViewPort(fill: Boolean) = setActualScaleType(if (fill) ScalingUtils.ScaleType.CENTER_CROP else ScalingUtils.ScaleType.FIT_CENTER)

    /** Whether the row loads its image even with the traffic saver on (ads). */
    fun setIgnoreTrafficSaverPredicate(predicate: () -> Boolean) {
        ignoreTrafficSaver = predicate
    }

    fun setLocalImage(image: ImageSize?) {
        localImage = image
        reload()
    }

    /** The local picture of [images] (the composer gives one: the file being uploaded). */
    fun setLocalImage(images: List<ImageSize>?) = setLocalImage(images?.firstOrNull())

    fun setRemoteImage(images: List<ImageSize>?) {
        remoteImages = images.orEmpty()
        reload()
    }

    /** A [width]-pixel frame of [color] around the picture (kept with the rounding). */
    fun setBorder(color: Int, width: Float) {
        // Reuses the hierarchy's current rounding params when there are any, so a border set after
        // corner radii keeps the radii, and setCornerRadii likewise keeps a border.
        hierarchy.roundingParams = (hierarchy.roundingParams ?: RoundingParams()).setBorder(color, width)
    }

    /** The corners' radii in pixels: top left, top right, bottom right, bottom left. */
    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        hierarchy.roundingParams = (hierarchy.roundingParams ?: RoundingParams())
            .setCornersRadii(topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat())
    }

    fun setCornerRadius(radius: Int) = setCornerRadii(radius, radius, radius, radius)

    /** Space in pixels between the view's edges and its picture. */
    fun setImageMargins(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)

    /** Whether the picture is decoded at the view's size (true) or as it comes. */
    fun setWithImageDownscale(downscale: Boolean) {
        // Read only by reload, so the new value applies from the next setLocalImage or
        // setRemoteImage call.
        withDownscale = downscale
    }

    fun setFadeDuration(durationMs: Int) {
        hierarchy.fadeDuration = durationMs
    }

    private var withDownscale = true

    fun setRemoteImage(image: ImageSize?) = setRemoteImage(listOfNotNull(image))

    private fun reload() {
        // Before layout the view's width is 0, so a positive fixed layout width is used instead.
        // MATCH_PARENT and WRAP_CONTENT are negative and give 0, which every size covers.
        val width = if (width > 0) width else layoutParams?.width?.takeIf { it > 0 } ?: 0
        // Takes the narrowest size at least as wide as the view, else the widest. For example,
        // widths 130, 604 and 807 give 604 for a 500 px view and 807 for a 1000 px one. With
        // downscale off the filter keeps nothing, so the widest is always taken.
        val best = remoteImages.filter { withDownscale && it.width >= width }.minByOrNull { it.width }
            ?: remoteImages.maxByOrNull { it.width }
        // A set local image always wins; with neither image, load gets null.
        load((localImage ?: best)?.url)
    }
}
