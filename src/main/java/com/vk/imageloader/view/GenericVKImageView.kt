/*
 * Owns one hierarchy and one controller listener for its whole life. Each load call builds a new
 * controller from ImageRequests that carry the current postprocessor and size, reusing the old
 * controller, and a null uri goes to clear instead. The listener forwards the final image's size
 * or the failure to whatever callback is set at that moment, so a callback set after load still
 * hears the result.
 */
package com.vk.imageloader.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.vk.imageloader.FrescoWrapper
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.OnLoadCallback

/**
 * An image view over the Fresco pipeline: load(url) shows the image (with an optional lower-resolution
 * preview first), a placeholder until then, and tells the load callback how it ended.
 */
open class GenericVKImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKDraweeView<GenericDraweeHierarchy>(context, attrs, defStyle) {

    /**
     * Read whenever a request is built, so a change takes effect at the next load, for the preview
     * as well.
     */
    var postprocessor: Postprocessor? = null

    private var onLoadCallback: OnLoadCallback? = null

    init {
        val builder = GenericDraweeHierarchyBuilder(resources)
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        // setupHierarchy runs from this constructor, before a subclass's own property
        // initializers, so an override must not read the subclass's fields.
        setupHierarchy(builder)
        hierarchy = builder.build()
    }

    /** A subclass sets up its hierarchy here (rounding, scale type) before it is built. */
    protected open fun setupHierarchy(builder: GenericDraweeHierarchyBuilder) {}

    fun setOnLoadCallback(callback: OnLoadCallback?) {
        onLoadCallback = callback
    }

    fun setPlaceholderImage(drawable: Drawable?) = hierarchy.setPlaceholderImage(drawable)

    fun setPlaceholderImage(resId: Int) = hierarchy.setPlaceholderImage(resId)

    /** A plain [color] shown until the picture is loaded. */
    fun setPlaceholderColor(color: Int) = hierarchy.setPlaceholderImage(android.graphics.drawable.ColorDrawable(color))

    /** Keeps the view's sides in the ratio [width] : [height]. */
    fun setAspectRatio(width: Float, height: Float) {
        // A height of zero or below leaves the ratio unchanged; 16 by 9 gives about 1.78.
        if (height > 0f) aspectRatio = width / height
    }

    fun setActualScaleType(scaleType: ScalingUtils.ScaleType) = hierarchy.setActualImageScaleType(scaleType)

    fun load(url: String?) = load(url?.let(Uri::parse))

    /** Shows the app's drawable [res]. */
    fun load(@androidx.annotation.DrawableRes res: Int) = load(com.facebook.common.util.UriUtil.getUriForResourceId(res))

    fun load(url: String?, size: ImageScreenSize) = load(url?.let(Uri::parse), size, null, null)

    fun load(uri: Uri?) = load(uri, null, null, null)

    /** Loads uri at size; a preview uri, if given, shows until the full image is there. */
    fun load(uri: Uri?, size: ImageScreenSize?, previewUri: Uri?, previewSize: ImageScreenSize?) {
        if (uri == null) {
            clear()
            return
        }
        // The old controller is passed in so the builder can reuse it instead of making a new one.
        // A null preview size loads the preview at full resolution.
        controller = FrescoWrapper.newDraweeControllerBuilder()
            .setOldController(controller)
            .setImageRequest(request(uri, size))
            .setLowResImageRequest(previewUri?.let { request(it, previewSize) })
            .setControllerListener(listener)
            .build()
    }

    /** Shows the placeholder again and forgets the image. */
    open fun clear() {
        controller = null
    }

    private fun request(uri: Uri, size: ImageScreenSize?): ImageRequest {
        val builder = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor)
        if (size != null) {
            // ResizeOptions of size × size let the pipeline decode a smaller bitmap; without a
            // size the image decodes at full resolution.
            builder.resizeOptions = ResizeOptions(size.getSize(), size.getSize())
        }
        return builder.build()
    }

    private val listener = object : BaseControllerListener<ImageInfo>() {
        // Called for the full image only, not for the preview; missing info reports 0 by 0.
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: android.graphics.drawable.Animatable?) {
            onLoadCallback?.onLoadSuccess(imageInfo?.width ?: 0, imageInfo?.height ?: 0)
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            onLoadCallback?.onLoadFailed()
        }
    }
}
