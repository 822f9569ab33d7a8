/*
 * Loads a cover into a VKImageView and configures how the view looks with or without one:
 * placeholder images, colours, corner rounding, outline clipping and drawing order. setThumb asks
 * the Thumb for a URL that fits the view's current width and clears the image when there is no
 * URL. setThumbs passes on only the first cover of a list.
 */
package com.vk.music.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.vk.dto.music.Thumb
import com.vk.imageloader.view.VKImageView

/**
 * A cover of a track, playlist or podcast: the [Thumb]'s image in the size the view is shown at,
 * the empty placeholder where there is none. Of several covers the first is shown.
 */
class ThumbsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    @DrawableRes
    private var emptyPlaceholder = 0

    fun setEmptyPlaceholder(@DrawableRes placeholder: Int) {
        emptyPlaceholder = placeholder
        // 0 is not a resource, so the field records it but the shown placeholder stays as it was.
        if (placeholder != 0) setPlaceholderImage(placeholder)
    }

    fun setEmptyPlaceholder(placeholder: android.graphics.drawable.Drawable) {
        setPlaceholderImage(placeholder)
    }

    fun setThumb(thumb: Thumb?) {
        // The width is 0 before layout, so the URL is chosen for DEFAULT_WIDTH_PX then. For
        // example, a 120 px view asks for 120 and an unmeasured one for 300.
        val url = thumb?.getUrl(if (width > 0) width else DEFAULT_WIDTH_PX)
        // A null thumb also takes the clear branch.
        if (url == null) clear() else load(url)
    }

    /** Draws each single cover through [processor] (a blurred backdrop). */
    fun setPostProcessorForSingle(processor: com.facebook.imagepipeline.request.Postprocessor?) {
        this.postprocessor = processor
    }

    /** The colour shown where there is no cover. */
    fun setEmptyColor(@androidx.annotation.ColorInt color: Int) {
        setPlaceholderImage(android.graphics.drawable.ColorDrawable(color))
    }

    fun setBackground(@androidx.annotation.ColorInt color: Int) {
        setBackgroundColor(color)
    }

    /** Rounds the cover's corners by these radii (px). */
    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        // The Int radii become floats, in the corner order fromCornersRadii takes: top-left,
        // top-right, bottom-right, bottom-left.
        hierarchy.roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadii(
            topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat())
    }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        hierarchy.roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft)
    }

    /** The picture shown where there is no cover: [drawable] tinted with the theme's colour [tintAttr]. */
    fun setMainImage(@DrawableRes drawable: Int, @androidx.annotation.AttrRes tintAttr: Int) {
        // mutate() keeps the tint on this copy, so other users of the same drawable resource keep
        // their colours. A missing drawable leaves the placeholder unchanged.
        val image = androidx.core.content.ContextCompat.getDrawable(context, drawable)?.mutate() ?: return
        image.setTint(com.vk.core.ui.themes.VKThemeHelper.resolveColor(tintAttr))
        setPlaceholderImage(image)
    }

    /** Clips the view (and its shadow) to a rounded rectangle of [radius] px. */
    fun setOutlineProvider(radius: Int) {
        outlineProvider = object : android.view.ViewOutlineProvider() {
            override fun getOutline(view: android.view.View, outline: android.graphics.Outline) {
                // The view's size is read on each outline request, so the rounded rect follows
                // later size changes.
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        // Without clipToOutline the outline would shape only the shadow, not the drawn content.
        clipToOutline = true
    }

    /** This view shows a backdrop of [other]'s cover: it is drawn behind it. */
    fun setDependsOn(other: ThumbsImageView) {
        // Example: with other at z 0 this view gets z -1 and is drawn below it among siblings.
        z = other.z - 1
    }

    fun setThumbs(thumbs: List<Thumb>?) {
        // A null or empty list gives a null thumb, which clears the image.
        setThumb(thumbs?.firstOrNull())
    }

    private companion object {
        const val DEFAULT_WIDTH_PX = 300
    }
}
