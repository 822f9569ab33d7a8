/*
 * Lays out exactly four items as a large first item plus three smaller ones, either in a row below
 * it or in a column to its right. The three get one shared row height or column width from their
 * combined ratios, and then individual sizes. The middle one is fitted into the gap between its
 * neighbours. Both specs must be AT_MOST.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

import java.util.List;

public class StrategyFor4 implements Strategy {

    public static final Strategy INSTANCE = new StrategyFor4();

    private StrategyFor4() {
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

        if (items.size() != 4) {
            throw new UnsupportedOperationException("Strategy supports only 4 items layout logic");
        }
        if (widthMode != View.MeasureSpec.AT_MOST || heightMode != View.MeasureSpec.AT_MOST) {
            throw new UnsupportedOperationException("Only 'AT_MOST' mode is supported for both width and height");
        }

        int type = Utils.getRatioType(items, 1.2f, 0.8f);
        float r0 = Utils.getRatio(items.get(0));
        float r1 = Utils.getRatio(items.get(1));
        float r2 = Utils.getRatio(items.get(2));
        float r3 = Utils.getRatio(items.get(3));

        // The row arrangement is chosen when the type matches 1 or the first item is wider than
        // 1.7:1; otherwise the three go in a column on the right.
        int scheme
                = Utils.matchesType(type, 1) || r0 > 1.7f
                ?
                1
                :
                2;

        if (scheme == 1) { // классическая раскладка

            int h0 = (int) Utils.clamp(widthSize / r0, input.minItemSize, (heightSize - spacing) * 0.618f);

            int w123 = (widthSize - spacing * 2);

            // This is the row height at which three items with these ratios exactly fill w123.
            // With w123 592 and ratios 1, 1 and 1.5, it is 592 / 3.5 = 169.1 before the bounds and
            // the int cast.
            int h123 = (int) Utils.clamp(w123 / (r1 + r2 + r3),
                    input.minItemSize,
                    heightSize - h0 - spacing);


            int w1 = (int) Math.max(input.minItemSize, h123 * r1);
            int w2 = (int) Math.max(input.minItemSize, h123 * r2);
            int w3 = (int) Math.max(input.minItemSize, h123 * r3);
            // When the minItemSize floor pushes the row past widthSize, both outer items fall back
            // to a third of w123 each, for example 197 for 592.
            if (w1 + w2 + w3 + spacing * 2 > widthSize) {
                w1 = w123 / 3;
                w3 = w1;
            }
            int h = h0 + spacing + h123;

            //rect1 большой
            result.rects.get(0).left = 0;
            result.rects.get(0).top = 0;
            result.rects.get(0).right = result.rects.get(0).left + widthSize;
            result.rects.get(0).bottom = result.rects.get(0).top + h0;
            //rect2 левый нижний
            result.rects.get(1).left = 0;
            result.rects.get(1).top = h - h123;
            result.rects.get(1).right = result.rects.get(1).left + w1;
            result.rects.get(1).bottom = result.rects.get(1).top + h123;
            //rect3 правый нижний
            result.rects.get(3).left = (widthSize - w3);
            result.rects.get(3).top = h - h123;
            result.rects.get(3).right = result.rects.get(3).left + w3;
            result.rects.get(3).bottom = result.rects.get(3).top + h123;
            //rect4 центр
            result.rects.get(2).left = result.rects.get(1).right + spacing;
            result.rects.get(2).top = h - h123;
            result.rects.get(2).right = result.rects.get(3).left - spacing;
            result.rects.get(2).bottom = result.rects.get(2).top + h123;


            result.itemSize.width = widthSize;
            result.itemSize.height = h;
        } else if (scheme == 2) {

            int w0 = (int) Utils.clamp(heightSize * r0, input.minItemSize, (widthSize - spacing) * 0.618f);


            int h123 = (heightSize - spacing * 2);
            // This is the column width at which three stacked items fill h123. With h123 792 and
            // ratios 1, 1 and 2, the inverse sum is 2.5, giving 316.8 before the bounds and the
            // int cast.
            int w123 = (int) Utils.clamp(h123 / (1f / r1 + 1f / r2 + 1f / r3),
                    input.minItemSize,
                    widthSize - w0 - spacing);


            int h1 = (int) Math.max(input.minItemSize, w123 / r1);
            int h2 = (int) Math.max(input.minItemSize, w123 / r2);
            int h3 = (int) Math.max(input.minItemSize, w123 / r3);
            // The same fallback applies vertically: if the heights plus two spacings exceed
            // heightSize, the top and bottom items each get a third of h123.
            if (h1 + h2 + h3 + spacing * 2 > heightSize) {
                h1 = h123 / 3;
                h3 = h1;
            }
            int w = w0 + spacing + w123;

            //rect1 большой
            result.rects.get(0).left = 0;
            result.rects.get(0).top = 0;
            result.rects.get(0).right = result.rects.get(0).left + w0;
            result.rects.get(0).bottom = result.rects.get(0).top + heightSize;
            //rect2 правый верхний
            result.rects.get(1).left = (w - w123);
            result.rects.get(1).top = 0;
            result.rects.get(1).right = result.rects.get(1).left + w123;
            result.rects.get(1).bottom = result.rects.get(1).top + h1;
            //rect3 правый нижний
            result.rects.get(3).left = (w - w123);
            result.rects.get(3).top = heightSize - h3;
            result.rects.get(3).right = result.rects.get(3).left + w123;
            result.rects.get(3).bottom = result.rects.get(3).top + h3;
            //rect4 центр
            result.rects.get(2).left = (w - w123);
            // Rect 2 is set last because it spans from rect 1's bottom to rect 3's top, with one
            // spacing off each end.
            result.rects.get(2).top = result.rects.get(1).bottom + spacing;
            result.rects.get(2).right = result.rects.get(2).left + w123;
            result.rects.get(2).bottom = result.rects.get(3).top - spacing;

            result.itemSize.width = w;
            result.itemSize.height = heightSize;
        }
    }
}
