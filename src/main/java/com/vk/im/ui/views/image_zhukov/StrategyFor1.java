/*
 * Lays out a single item so that it keeps its aspect ratio within both the width limit and the
 * height limit. It writes one rectangle at the top-left corner, and that rectangle is also the
 * whole view size.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

import java.util.List;

class StrategyFor1 implements Strategy {

    public static final Strategy INSTANCE = new StrategyFor1();

    private StrategyFor1() {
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

        if (items.size() != 1) {
            throw new UnsupportedOperationException("Strategy supports only 1 item layout logic");
        }
        // Width must be bounded. Height may be UNSPECIFIED, in which case maxHeight alone limits
        // it.
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            throw new UnsupportedOperationException("'UNSPECIFIED' is not supported for width measure spec");
        }

        final ZhukovItemSize sz = items.get(0);
        int width = Math.min(maxWidth, widthSize);
        int height = heightMode == View.MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, heightSize);

        float ratio = (float) sz.width / sz.height;

        // no height limit: fall back to the item's own height
        if (height == Integer.MAX_VALUE) {
            height = sz.height;
        }
        // Items wider than tall keep the full width and derive their height; all others keep the
        // height and derive their width. For a 400x300 item the ratio is 1.33, so the width
        // decides.
        if (ratio > 1) {
            height = Utils.heightForWidth(width, ratio);
        } else {
            width = Utils.widthForHeight(height, ratio);
        }

        // result.rects must already contain a Rect at index 0, because it is overwritten, not
        // added.
        result.rects.get(0).set(0, 0, width, height);

        result.itemSize.width = width;
        result.itemSize.height = height;


    }
}
