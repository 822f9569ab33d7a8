/*
 * Crops a bitmap to a region given as fractions of its width and height, then shrinks the crop
 * proportionally when it is wider than maxWidth.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.vk.imageloader.ImageLoaderUtils;

public class AvatarCropTransform extends BasePostprocessor {
    private final RectF region;
    private final int maxWidth;

    public AvatarCropTransform(RectF region, int maxWidth) {
        this.region = region;
        this.maxWidth = maxWidth;
    }

    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory factory) {
        // Fractions become pixels by rounding, e.g. a 1000x800 bitmap with region 0.1,0.2,0.6,0.7
        // gives left 100, top 160, width 500, height 400.
        Rect rect = new Rect(Math.round(region.left * bitmap.getWidth()), Math.round(region.top * bitmap.getHeight()), Math.round(region.right * bitmap.getWidth()), Math.round(region.bottom * bitmap.getHeight()));
        CloseableReference<Bitmap> cropped = ImageLoaderUtils.cropBitmap(factory, bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (rect.width() <= maxWidth) {
            return cropped;
        }
        // One scale factor for both axes; with maxWidth 200 the 500x400 crop gets 0.4 and becomes
        // 200x160, sizes truncated by the int casts.
        float width = (float) maxWidth / rect.width();
        try {
            CloseableReference<Bitmap> reference = factory.createBitmap((int) (((Bitmap) cropped.get()).getWidth() * width), (int) (((Bitmap) cropped.get()).getHeight() * width));
            try {
                ImageLoaderUtils.scaleInto((Bitmap) cropped.get(), (Bitmap) reference.get());
                // The caller gets its own clone while the finally blocks close the local
                // references; the early return above instead hands over the crop itself.
                return CloseableReference.cloneOrNull(reference);
            } finally {
                CloseableReference.closeSafely(reference);
            }
        } finally {
            CloseableReference.closeSafely(cropped);
        }
    }
}
