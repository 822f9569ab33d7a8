package media.images.sizes.ext

import com.vk.dto.common.ImageSize

/** The size to show first while the full picture loads: the smallest one. */
fun List<ImageSize>.pickPreviewSize(): ImageSize? = minByOrNull { it.width * it.height }
