/*
 * Lays out exactly two items, either stacked at full width or side by side, choosing the
 * arrangement from Utils.getRatioType and from how close the two ratios are. The side-by-side
 * branches compute float sizes that a shared tail turns into rectangles. The stacked branch writes
 * its own rectangles and returns early.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

import java.util.List;

public class StrategyFor2 implements Strategy {

    public static final Strategy INSTANCE = new StrategyFor2();

    /**
     * Output array for Utils.splitWidth. It lives on the singleton, so every call shares it, and
     * the interface confines layout to the main thread.
     */
    private final float[] sizes = new float[2];

    private StrategyFor2() {
    }

    /**
     * Returns 1 (stacked) only when the type matches 1 and the ratios differ by less than 0.2, as
     * with 1.5 and 1.6. It returns 3 when the type matches neither 1 nor 4, and 2 otherwise.
     */
    private int pickLayoutType(int t, float ratiosSimilarity) {
        if (Utils.matchesType(t, 1) && ratiosSimilarity < 0.2) {
            return 1;
        } else if (!Utils.matchesType(t, 1) && !Utils.matchesType(t, 4)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void layout(MeasureInput input, LayoutResult result) {
        final int widthMeasureSpec = input.widthMeasureSpec;
        final int heightMeasureSpec = input.heightMeasureSpec;
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(input.widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(input.heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(input.heightMeasureSpec);
        final int maxWidth = input.maxWidth;
        final int maxHeight = input.maxHeight;
        final int spacing = input.spacing;
        final List<ZhukovItemSize> items = input.items;

        if (items.size() != 2) {
            throw new UnsupportedOperationException("Strategy supports only 2 items layout logic");
        }

        if (widthMode != View.MeasureSpec.AT_MOST || heightMode != View.MeasureSpec.AT_MOST) {
            throw new UnsupportedOperationException("Only 'AT_MOST' mode is supported for both width and height");
        }
        float width0;
        float height0;
        float width1;
        float height1;

        int type = Utils.getRatioType(items, 1.2f, 0.8f);
        float r0 = Utils.getRatio(items.get(0));
        float r1 = Utils.getRatio(items.get(1));

        int layoutType = pickLayoutType(type, Math.abs(r0 - r1));

        if (layoutType == 1) {

            // one above the other, both full width
            width0 = width1 = widthSize;

            // The upper bound is the smaller of the second item's full-width height and half of
            // the height left after spacing. With widthSize 600, heightSize 804, spacing 4, r0 1.5
            // and r1 1.6, that is min(375, 400) = 375.
            height0 = Utils.clamp(width0 / r0,
                    input.minItemSize,
                    Math.min(width1 / r1, (heightSize - spacing) / 2f)); //принудительно сделать нормальный размер. если под ним, отобразится мало

            int w = (int) width0;
            int h = (int) (2f * height0 + spacing);

            result.rects.get(0).left = 0;
            result.rects.get(0).top = 0;
            result.rects.get(0).right = w;
            result.rects.get(0).bottom = (int) height0;

            result.rects.get(1).left = 0;
            // The second item is anchored to the bottom, so its top is height0 plus spacing. With
            // height0 375 and spacing 4, h is 754 and the top is 379.
            result.rects.get(1).top = h - (int) height0;
            result.rects.get(1).right = w;
            result.rects.get(1).bottom = h;

            result.itemSize.width = w;
            result.itemSize.height = h;
            return;

        } else if (layoutType == 2) {

            // Integer division happens before the float assignment, so the odd remainder is
            // dropped: (601 - 4) / 2 gives 298 for each half.
            width0 = width1 = (widthSize - spacing) / 2;
            height0 = Utils.clamp(width0 / r0,
                    input.minItemSize,
                    Math.min(width1 / r1, heightSize * 1f));

            height1 = height0;

        } else if (layoutType == 3) {
            Utils.splitWidth(widthSize - spacing,
                    input.minItemSize,
                    r0, r1, sizes);

            width0 = sizes[0];
            width1 = sizes[1];

            height0 = height1 = Utils.clamp(
                    Math.min((width0) / r0, (width1) / r1),
                    input.minItemSize,
                    heightSize);
        } else {
            return;
        }



        result.rects.get(0).left = 0;
        result.rects.get(0).top = 0;
        result.rects.get(0).right = ((int) width0);
        result.rects.get(0).bottom = ((int) height0);

        // The right edge is computed first as the total width, and the left edge is derived from
        // it, so the item ends exactly at itemSize.width. For widths 298.6 and 297.7 with spacing
        // 4, right is 600 and left is 303.
        result.rects.get(1).left = ((int) (width0 + spacing + width1)) - ((int) width1);
        result.rects.get(1).top = ((int) (height0 - height1));
        result.rects.get(1).right = ((int) (width0 + spacing + width1));
        result.rects.get(1).bottom = ((int) height0);

        result.itemSize.width = ((int) (width0 + spacing + width1));
        result.itemSize.height = ((int) (height0));

    }
}
