/*
 * Crops a bitmap to a 1.5:1 header, placing the crop so that an optional region of interest, given
 * as fractions of the bitmap size, stays in view. Images up to 1.5:1 keep full width and slide the
 * crop vertically; wider ones keep full height and slide it horizontally. The height field is read
 * and written by process, so it is state shared by every call on one instance.
 */
package com.vk.imageloader.o;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.vk.imageloader.ImageLoaderUtils;

public class ProfileHeaderTransform extends BasePostprocessor {
    private final RectF region;
    /**
     * Not final: the wide path overwrites it, so the constructor's value lasts only until the
     * first wide image is processed.
     */
    private float height;

    public ProfileHeaderTransform(float height, RectF region) {
        this.height = height;
        this.region = region;
    }

    public String getName() {
        return "ProfileHeaderTransform";
    }

    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("ProfileHeaderTransform");
    }

    /**
     * With no region, the crop is taken from the top, at full width unless the image is wider than
     * 1.5:1. For example, 1200 wide gives a height of 800.
     */
    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory factory) {
        if (this.region == null) {
            int headerWidth = Math.min(bitmap.getWidth(), Math.round(((float) bitmap.getHeight()) * 1.5f));
            return ImageLoaderUtils.cropBitmap(factory, bitmap, 0, 0, headerWidth, Math.min(bitmap.getHeight(), Math.round(((float) headerWidth) / 1.5f)));
        }
        // Images up to 1.5:1 are cropped vertically, wider ones horizontally
        boolean fitWidth = true;
        double ratio = ((double) bitmap.getWidth()) / bitmap.getHeight();
        double scaledWidth = bitmap.getWidth();
        double scaledHeight = scaledWidth / ratio;
        if (ratio > 1.5d) {
            scaledHeight = bitmap.getHeight();
            scaledWidth = bitmap.getHeight() * ratio;
            fitWidth = false;
        }
        int regionLeft = Math.round(this.region.left * ((float) bitmap.getWidth()));
        int regionTop = Math.round(this.region.top * ((float) bitmap.getHeight()));
        int regionWidth = Math.round(this.region.width() * ((float) bitmap.getWidth()));
        int regionHeight = Math.round(this.region.height() * ((float) bitmap.getHeight()));
        double centerX = regionLeft + regionWidth / 2;
        double bottom = regionTop + regionHeight;
        int cropHeight;
        int cropTop;
        int cropWidth;
        int cropLeft;
        if (fitWidth) {
            double headerHeight = bitmap.getWidth() / 1.5f;
            double regionHeightD = regionHeight;
            boolean tallRegion = regionHeightD > headerHeight;
            double divider = tallRegion ? 2.56d : 2.0d;
            double anchor = bottom - (regionHeightD - regionHeightD / divider);
            double offset = headerHeight / 2.0d - anchor;
            // For a region taller than the header, when the anchor (top plus height/2.56) minus
            // half the region height is not negative, the crop top aligns with the region top
            // instead.
            if (tallRegion && anchor - regionHeight / 2 >= 0.0d) {
                offset = -regionTop;
            }
            cropHeight = (int) (scaledWidth / 1.5d);
            // Clamped to the bitmap; e.g. 900x1200 with region top 0.2 and height 0.3 gives
            // regionTop 240, regionHeight 360, anchor 420, offset -120, cropTop 120, so the
            // 600-high crop is centred on the anchor.
            cropTop = (int) Math.max(0.0d, Math.min(-offset, bitmap.getHeight() - cropHeight));
            cropWidth = (int) scaledWidth;
            cropLeft = 0;
        } else {
            this.height = ((float) bitmap.getHeight()) * 1.5f;
            cropHeight = (int) scaledHeight;
            cropWidth = (int) (scaledHeight * 1.5d);
            // Centres the crop on the region's horizontal centre, clamped to the bitmap; e.g.
            // 3000x1000 gives crop width 1500, and a centre of 2000 gives min(1250, 1500) = 1250.
            cropLeft = (int) Math.max(0.0d, Math.min(-(this.height / 2.0f - centerX), bitmap.getWidth() - cropWidth));
            cropTop = 0;
        }
        return ImageLoaderUtils.cropBitmap(factory, bitmap, cropLeft, cropTop, cropWidth, cropHeight);
    }
}
