package base.core.utils.images

import com.vk.dto.common.ImageSize

/** Picking among the sizes an image is stored in. */
object ImageSizeExt {
    /** The largest of [sizes] (the one that shows the picture best), null when there are none. */
    @JvmStatic
    fun pickBest(sizes: List<ImageSize>?): ImageSize? = sizes?.maxByOrNull { it.width * it.height }
}
