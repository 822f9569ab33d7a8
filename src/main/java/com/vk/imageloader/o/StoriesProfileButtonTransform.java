/*
 * Makes a darkened, blurred copy of an image: it sizes a target bitmap from
 * BitmapUtils.getAspectRatio so one side is 200 pixels, scales the image into it, blurs with
 * radius 10, then paints a translucent black layer over the whole bitmap.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.vk.core.util.BitmapUtils;
import com.vk.imageloader.ImageLoaderUtils;
import com.vk.medianative.MediaNative;

public class StoriesProfileButtonTransform extends BasePostprocessor {
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("StoriesProfileButtonTransform");
    }

    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory factory) {
        int targetHeight;
        int targetWidth;
        float cropScale = BitmapUtils.getAspectRatio(bitmap);
        // Whichever branch runs, one side is 200 and the other comes from a truncating cast; a
        // value of 1.6 gives 200x125, and 0.75 gives 150x200.
        if (cropScale > 1.0f) {
            targetWidth = 200;
            targetHeight = (int) (200.0f / cropScale);
        } else if (cropScale < 1.0f) {
            targetWidth = (int) (200.0f * cropScale);
            targetHeight = 200;
        } else {
            targetHeight = 200;
            targetWidth = 200;
        }
        CloseableReference<Bitmap> reference = factory.createBitmap(targetWidth, targetHeight);
        try {
            Bitmap blurred = reference.get();
            ImageLoaderUtils.scaleInto(bitmap, blurred);
            MediaNative.blurBitmap(blurred, 10);
            Canvas canvas = new Canvas(blurred);
            Paint paint = new Paint();
            // As an ARGB int this is 0x33000000: zero colour bits with alpha 0x33, so the
            // rectangle darkens the blur without hiding it.
            paint.setColor(855638016);
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
            return CloseableReference.cloneOrNull(reference);
        } finally {
            CloseableReference.closeSafely(reference);
        }
    }

    public String getName() {
        return "StoriesProfileButtonTransform";
    }
}
