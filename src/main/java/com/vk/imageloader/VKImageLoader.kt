/*
 * Fetches images from the pipeline behind FrescoWrapper and hands out bitmap copies, so callers
 * never hold pipeline references. The cache helpers query or fill caches without waiting. The load
 * functions differ only in how they build the ImageRequest passed to load, which blocks until the
 * final result once subscribed. copyOf turns every reference into a bitmap and always closes it.
 */
package com.vk.imageloader

import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.facebook.imagepipeline.common.ResizeOptions
import io.reactivex.Observable

/**
 * Loads images through the Fresco pipeline outside of image views.
 */
object VKImageLoader {

    /** The size a picture is loaded at: a small one ([small]) or one to fill a card. */
    @JvmStatic
    fun getLoadOptions(small: Boolean): ImageScreenSize = if (small) ImageScreenSize.SMALL else ImageScreenSize.MID

    /**
     * Only the memory caches are emptied; images on disk stay.
     */
    @JvmStatic
    fun clearMemoryCaches() {
        FrescoWrapper.getImagePipeline().clearMemoryCaches()
    }

    @JvmStatic
    fun prefetch(url: String?) {
        // A null or empty url does nothing. The returned data source is dropped, so the caller
        // learns nothing of the result.
        if (url.isNullOrEmpty()) return
        FrescoWrapper.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null)
    }

    /**
     * Looks only at the decoded-bitmap memory cache, so an image that sits only on disk gives
     * false.
     */
    @JvmStatic
    fun isCached(url: String?): Boolean =
        !url.isNullOrEmpty() && FrescoWrapper.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url))

    /** The bitmap in the memory cache for the url (a copy), or null. */
    @JvmStatic
    fun cachedBitmap(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null
        // Looks only in the bitmap memory cache; a miss leaves the result null, and copyOf then
        // returns null.
        val source = FrescoWrapper.getImagePipeline().fetchImageFromBitmapCache(ImageRequest.fromUri(url), null)
        return try {
            copyOf(source.result)
        } finally {
            source.close()
        }
    }

    @JvmStatic
    fun loadBitmap(uri: Uri): Observable<Bitmap> = load(ImageRequestBuilder.newBuilderWithSource(uri).build())

    @JvmStatic
    fun loadBitmap(uri: Uri, size: ImageScreenSize): Observable<Bitmap> =
        load(ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(ResizeOptions(size.getSize(), size.getSize())).build())

    @JvmStatic
    fun loadPostprocessedBitmap(uri: Uri, postprocessor: Postprocessor): Observable<Bitmap> =
        load(ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor).build())

    /** Fetches the decoded image (blocking, on the subscriber's thread) and emits a copy of its bitmap. */
    private fun load(request: ImageRequest): Observable<Bitmap> = Observable.fromCallable {
        val source: DataSource<CloseableReference<CloseableImage>> =
            FrescoWrapper.getImagePipeline().fetchDecodedImage(request, null)
        try {
            // A null final result throws the pipeline's failure cause, or, when it has none, an
            // IllegalStateException naming the uri.
            copyOf(DataSources.waitForFinalResult(source)) ?: throw source.failureCause ?: IllegalStateException("No image for ${request.sourceUri}")
        } finally {
            source.close()
        }
    }

    /**
     * Images that are not CloseableBitmap give null, and a bitmap with no config is copied as
     * ARGB_8888.
     */
    private fun copyOf(ref: CloseableReference<CloseableImage>?): Bitmap? = try {
        (ref?.get() as? CloseableBitmap)?.underlyingBitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
    } finally {
        CloseableReference.closeSafely(ref)
    }
}
