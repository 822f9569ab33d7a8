/*
 * Turns an image into a small, blurred, tinted placeholder: it scales into a 50x50 bitmap, blurs
 * it with radius 15, and lays a translucent wash of the image's dark muted palette colour over it.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.palette.graphics.Palette;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.vk.imageloader.ImageLoaderUtils;
import com.vk.medianative.MediaNative;

public class BlurPostProcessor extends BasePostprocessor {
    public String getName() {
        return "BlurPostProcessor";
    }

    /**
     * The key is a constant string, which matches the output depending only on the input image,
     * since the class has no parameters.
     */
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("BlurPostProcessor");
    }

    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory factory) {
        CloseableReference<Bitmap> reference = factory.createBitmap(50, 50);
        try {
            Bitmap blurred = reference.get();
            ImageLoaderUtils.scaleInto(bitmap, blurred);
            MediaNative.blurBitmap(blurred, 15);
            Palette palette = Palette.from(blurred).generate();
            Canvas canvas = new Canvas(blurred);
            Paint paint = new Paint();
            // The AND yields 0x66000000, which replaces the swatch's alpha while the 16777215 mask
            // keeps its RGB bits; Palette returns -11242343 when it finds no dark muted swatch.
            paint.setColor((-16777216 & 1711276032) | (palette.getDarkMutedColor(-11242343) & 16777215));
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);
            return CloseableReference.cloneOrNull(reference);
        } finally {
            CloseableReference.closeSafely(reference);
        }
    }
}
