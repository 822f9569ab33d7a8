/*
 * Lays out exactly three items as one large first item plus a pair. Either the large item sits on
 * top with the pair in a row below, or it sits on the left with the pair stacked to its right. The
 * large item takes at most 0.618 of the free height or width. The pair shares the rest through
 * Utils.splitWidth or Utils.splitHeight, and the result lands in rects 0 to 2 and in itemSize.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

import java.util.List;

public class StrategyFor3 implements Strategy {

    public static final Strategy INSTANCE = new StrategyFor3();

    /**
     * Receives the pair's two sizes from the split helpers and is shared by every call on the
     * singleton.
     */
    private final float[] scratch = new float[2];

    private StrategyFor3() {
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

        if (items.size() != 3) {
            throw new UnsupportedOperationException("Strategy supports only 3 items layout logic");
        }
        if (widthMode != View.MeasureSpec.AT_MOST || heightMode != View.MeasureSpec.AT_MOST) {
            throw new UnsupportedOperationException("Only 'AT_MOST' mode is supported for both width and height");
        }

        //определение места большой картинки
        int photoSize = Utils.getRatioType(items, 1.2f, 0.8f);
        float mainImageRatio = Utils.getRatio(items.get(0));
        float secondRatio = Utils.getRatio(items.get(1));
        float thirdRatio = Utils.getRatio(items.get(2));

        // The top arrangement is chosen when the type matches 1 or the first item is wider than
        // 1.7:1; otherwise the large item goes on the left.
        int scheme
                = Utils.matchesType(photoSize, 1) || mainImageRatio > 1.7f
                ? 1
                : 2;

        if (scheme == 1) { // классическая раскладка
            // The upper bound keeps the large item within 0.618 of the height minus one spacing.
            // With heightSize 800 and spacing 4 this is 796 * 0.618 = 491.9, and the int cast
            // truncates the result.
            int h0 = (int) Utils.clamp(
                    widthSize / mainImageRatio,
                    input.minItemSize,
                    (heightSize - spacing) * 0.618f);

            int w1 = (widthSize - spacing);
            Utils.splitWidth(w1,
                    input.minItemSize,
                    secondRatio,
                    thirdRatio,
                    scratch);
            w1 = (int) scratch[0];
            int w2 = (int) scratch[1];

            // The pair shares one row height, taken from whichever split width gives the lower
            // natural height. It is bounded above by the height left under the large item and one
            // spacing.
            int h12 = (int) Utils.clamp(
                    Math.min(
                            w1 / secondRatio,
                            w2 / thirdRatio),
                    input.minItemSize,
                    heightSize - h0 - spacing);

            int h = h0 + spacing + h12;
            //rect1 большой
            result.rects.get(0).left = 0;
            result.rects.get(0).top = 0;
            result.rects.get(0).right = result.rects.get(0).left + widthSize;
            result.rects.get(0).bottom = result.rects.get(0).top + h0;
            //rect2 левый нижний
            result.rects.get(1).left = 0;
            result.rects.get(1).top = (h - h12);
            result.rects.get(1).right = result.rects.get(1).left + w1;
            result.rects.get(1).bottom = result.rects.get(1).top + h12;
            //rect3 правый нижний
            int w2n = widthSize - w1 - spacing;
            result.rects.get(2).left = widthSize - w2n;
            result.rects.get(2).top = (h - h12);
            result.rects.get(2).right = result.rects.get(2).left + w2n;
            result.rects.get(2).bottom = result.rects.get(2).top + h12;

            result.itemSize.width = widthSize;
            result.itemSize.height = h;
        }
        if (scheme == 2) {

            int w0 = (int) Utils.clamp(
                    heightSize * mainImageRatio,
                    input.minItemSize,
                    (widthSize - spacing) * 0.618f);

            Utils.splitHeight(heightSize - spacing,
                    input.minItemSize,
                    secondRatio,
                    thirdRatio,
                    scratch);
            float h1 = scratch[0];
            float h2 = scratch[1];

            // The column width is the larger of the two natural widths at their split heights,
            // bounded by what remains right of the large item and one spacing.
            int w12 = (int) Utils.clamp(
                    Math.max(h2 * thirdRatio,
                            h1 * secondRatio),
                    input.minItemSize,
                    widthSize - w0 - spacing);

            int l = spacing + w0 + w12;

            //rect1 большой
            result.rects.get(0).left = 0;
            result.rects.get(0).top = 0;
            result.rects.get(0).right = result.rects.get(0).left + w0;
            // The large item spans the full heightSize, so in this arrangement the result height
            // is always the AT_MOST size.
            result.rects.get(0).bottom = result.rects.get(0).top + heightSize;
            //rect2 правый верхний
            result.rects.get(1).left = l - w12;
            result.rects.get(1).top = 0;
            result.rects.get(1).right = result.rects.get(1).left + w12;
            result.rects.get(1).bottom = result.rects.get(1).top + (int) h1;
            //rect3 правый нижний
            result.rects.get(2).left = l - w12;
            // The bottom item is anchored to heightSize, so the column ends flush with the large
            // item whatever h1 and spacing add up to.
            result.rects.get(2).top = heightSize - (int) h2;
            result.rects.get(2).right = result.rects.get(2).left + w12;
            result.rects.get(2).bottom = result.rects.get(2).top + (int) h2;

            result.itemSize.width = l;
            result.itemSize.height = heightSize;
        }
    }
}
