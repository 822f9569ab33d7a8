package com.vk.core.util.measure

/**
 * How content is fitted into a view's box when the view measures itself.
 */
enum class ScaleType {
    /** Fills the box, cropping the content; a box larger than the content is kept. */
    CENTER_CROP,

    /** Fills the box, cropping the content, and may grow past the content's own size. */
    CENTER_CROP_UPSCALE,

    /** Shows the whole content: the box shrinks to the content's aspect ratio. */
    FIT_CENTER
}
