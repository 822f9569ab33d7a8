/*
 * Scales a width-height pair uniformly to fit inside a container, keeping its aspect ratio.
 */
package com.vk.libvideo.ad;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.math.MathKt;

public final class AdPlayerScaler {
    public static final Pair<Integer, Integer> scaleToFit(Pair<Integer, Integer> originalSize, int containerWidth, int containerHeight) {
        // The smaller ratio wins: 1280x720 into 640x640 gives min(0.5, 0.89) = 0.5, so 640x360.
        float scale = Math.min(((float) containerWidth) / ((float) originalSize.getFirst().intValue()), ((float) containerHeight) / ((float) originalSize.getSecond().intValue()));
        return TuplesKt.to(MathKt.roundToInt(originalSize.getFirst().floatValue() * scale), MathKt.roundToInt(originalSize.getSecond().floatValue() * scale));
    }
}
