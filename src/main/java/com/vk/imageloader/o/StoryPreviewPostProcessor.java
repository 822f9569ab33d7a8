/*
 * Produces a blurred thumbnail with sides bounded by maxSize, scaling the image into a target
 * bitmap sized from its aspect value and blurring it in place with a configurable radius. Both
 * parameters feed the name and cache key, so differently configured instances keep separate cached
 * results.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.vk.core.util.BitmapUtils;
import com.vk.imageloader.ImageLoaderUtils;
import com.vk.medianative.MediaNative;

public class StoryPreviewPostProcessor extends BasePostprocessor {
    /**
     * Shared instances with radius 5 and 15, both using the default maxSize of 100; they hold only
     * final fields, so reusing them across requests shares no mutable state.
     */
    public static final StoryPreviewPostProcessor SMALL_BLUR = new StoryPreviewPostProcessor(5);
    public static final StoryPreviewPostProcessor LARGE_BLUR = new StoryPreviewPostProcessor(15);
    private final int blurRadius;
    private final int maxSize;

    public StoryPreviewPostProcessor(int blurRadius) {
        this(blurRadius, 100);
    }

    public StoryPreviewPostProcessor(int blurRadius, int maxSize) {
        this.blurRadius = blurRadius;
        this.maxSize = maxSize;
    }

    /**
     * The key includes blurRadius and maxSize. Two instances with the same radius but
     * different sizes have different cache keys.
     */
    public CacheKey getPostprocessorCacheKey() {
        StringBuilder append = new StringBuilder().append("StoryPreviewPostProcessor-");
        append.append(this.blurRadius);
        append.append("-");
        append.append(this.maxSize);
        return new SimpleCacheKey(append.toString());
    }

    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory factory) {
        int targetWidth;
        int targetHeight;
        float cropScale = BitmapUtils.getAspectRatio(bitmap);
        // One side gets maxSize and the other is scaled and truncated: with the default 100, a
        // value of 0.5 gives 50x100 and 2.5 gives 100x40, while exactly 1 gives a square.
        if (cropScale > 1.0f) {
            targetWidth = this.maxSize;
            targetHeight = (int) (((float) this.maxSize) / cropScale);
        } else if (cropScale < 1.0f) {
            targetHeight = this.maxSize;
            targetWidth = (int) (((float) this.maxSize) * cropScale);
        } else {
            targetHeight = this.maxSize;
            targetWidth = this.maxSize;
        }
        CloseableReference<Bitmap> reference = factory.createBitmap(targetWidth, targetHeight);
        try {
            Bitmap blurred = reference.get();
            ImageLoaderUtils.scaleInto(bitmap, blurred);
            MediaNative.blurBitmap(blurred, this.blurRadius);
            // The clone belongs to the caller and the finally block closes the local reference, so
            // the bitmap stays alive only through the returned clone.
            return CloseableReference.cloneOrNull(reference);
        } finally {
            CloseableReference.closeSafely(reference);
        }
    }

    /**
     * Like the cache key, the name includes maxSize.
     */
    public String getName() {
        StringBuilder append = new StringBuilder().append("StoryPreviewPostProcessor-");
        append.append(this.blurRadius);
        append.append("-");
        append.append(this.maxSize);
        return append.toString();
    }
}
