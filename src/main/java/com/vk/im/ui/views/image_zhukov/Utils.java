/*
 * Small helpers the layout strategies share: ratios of item sizes, a bit set that classifies items
 * by ratio bounds, clamping, and converting or splitting a length between two items at given
 * ratios.
 */
package com.vk.im.ui.views.image_zhukov;

import java.util.List;

/** Arithmetic shared by the layout strategies. */
final class Utils {

    /** Ratio type of a wide item (width / height above the wide bound). */
    static final int TYPE_WIDE = 1;
    /** Ratio type of an item between the bounds. */
    static final int TYPE_SQUARE = 2;
    /** Ratio type of a narrow item (width / height below the narrow bound). */
    static final int TYPE_NARROW = 4;

    private Utils() {
    }

    /** width / height of the item; 1 where the item has no size. */
    static float getRatio(ZhukovItemSize size) {
        if (size.width <= 0 || size.height <= 0) return 1f;
        return (float) size.width / size.height;
    }

    /** The ratio types of all items or-ed together: a single type when all items are alike. */
    static int getRatioType(List<ZhukovItemSize> items, float wide, float narrow) {
        // Each type is its own bit, so or-ing keeps every kind seen: with bounds 1.2 and 0.8,
        // ratios 1.5 and 1.0 give TYPE_WIDE | TYPE_SQUARE = 3.
        int type = 0;
        for (int i = 0; i < items.size(); i++) {
            float ratio = getRatio(items.get(i));
            if (ratio > wide) {
                type |= TYPE_WIDE;
            } else if (ratio < narrow) {
                type |= TYPE_NARROW;
            } else {
                type |= TYPE_SQUARE;
            }
        }
        return type;
    }

    /** Whether all items are of the one ratio type [type]. */
    static boolean matchesType(int ratioType, int type) {
        // Exact equality, so a set that mixes type with any other type does not match.
        return ratioType == type;
    }

    /** [value] brought within [min, max]; the minimum wins where the bounds cross. */
    static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    static int heightForWidth(int width, float ratio) {
        // Truncates the result: width 100 at ratio 1.5 gives 66.
        return (int) (width / ratio);
    }

    static int widthForHeight(int height, float ratio) {
        return (int) (height * ratio);
    }

    /**
     * Splits [total] width between two items side by side so that both get the same height;
     * each keeps at least [minSize].
     */
    static void splitWidth(int total, int minSize, float r0, float r1, float[] out) {
        // A width proportional to each ratio gives equal heights: a total of 300 with ratios 1 and
        // 2 gives 100 and 200, both 100 tall.
        float w0 = clamp(total * r0 / (r0 + r1), minSize, total - minSize);
        out[0] = w0;
        out[1] = total - w0;
    }

    /**
     * Splits [total] height between two items one above the other so that both get the same
     * width; each keeps at least [minSize].
     */
    static void splitHeight(int total, int minSize, float r0, float r1, float[] out) {
        float inv0 = 1f / r0;
        float inv1 = 1f / r1;
        // Heights go by inverse ratios to give equal widths: a total of 300 with ratios 1 and 2
        // gives 200 and 100, both 200 wide.
        float h0 = clamp(total * inv0 / (inv0 + inv1), minSize, total - minSize);
        out[0] = h0;
        out[1] = total - h0;
    }
}
