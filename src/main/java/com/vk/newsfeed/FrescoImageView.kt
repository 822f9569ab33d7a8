package com.vk.newsfeed

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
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

    fun setScaleType(type: MeasureScaleType) = setActualScaleType(
        when (type) {
            MeasureScaleType.FIT_CENTER -> ScalingUtils.ScaleType.FIT_CENTER
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
    )

    fun setPlaceholder(drawable: Drawable?) = setPlaceholderImage(drawable)

    /** Whether the row loads its image even with the traffic saver on (ads). */
    fun setIgnoreTrafficSaverPredicate(predicate: () -> Boolean) {
        ignoreTrafficSaver = predicate
    }

    fun setLocalImage(image: ImageSize?) {
        localImage = image
        reload()
    }

    fun setRemoteImage(images: List<ImageSize>?) {
        remoteImages = images.orEmpty()
        reload()
    }

    private fun reload() {
        val width = if (width > 0) width else layoutParams?.width?.takeIf { it > 0 } ?: 0
        val best = remoteImages.filter { it.width >= width }.minByOrNull { it.width }
            ?: remoteImages.maxByOrNull { it.width }
        load((localImage ?: best)?.url)
    }
}
