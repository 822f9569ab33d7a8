/*
 * Gives image views a flat placeholder colour, and a rounding shape through Fresco's
 * RoundingParams.
 */
package com.vk.core.utils

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView

/** Placeholders of image views that have nothing loaded yet. */
object CustomImageUtils {

    /** Shows a plain grey placeholder (one for every [name]: the app has no placeholder art). */
    fun applyPlaceholder(view: ImageView, name: String) {
        view.setImageDrawable(ColorDrawable(0xFF818C99.toInt()))
    }

    /** The placeholder of a custom image of kind [name] (see [applyPlaceholder]). */
    @JvmStatic
    fun applyCustomImage(view: ImageView, name: String) = applyPlaceholder(view, name)

    /**
     * Shapes a custom image's view by its type: "circle" (an artist) round, any other with corners
     * of [cornerRadius] px (none when it is not positive).
     */
    @JvmStatic
    fun applyImage(view: com.vk.imageloader.view.VKImageView, imageType: String?, cornerRadius: Float) {
        // "circle" wins over cornerRadius. A null roundingParams turns rounding off, so a view
        // rebound with another type loses the shape of its previous image.
        val rounding = when {
            imageType == "circle" -> com.facebook.drawee.generic.RoundingParams.asCircle()
            cornerRadius > 0 -> com.facebook.drawee.generic.RoundingParams.fromCornersRadius(cornerRadius)
            else -> null
        }
        view.hierarchy.roundingParams = rounding
    }
}
