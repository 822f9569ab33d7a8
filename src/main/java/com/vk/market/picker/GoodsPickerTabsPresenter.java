/*
 * Forwards each span-size query to FaveGoodsPickerAdapter, so a grid using this lookup gets spans
 * that follow the adapter's current items.
 */
package com.vk.market.picker;

import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup;

/**
 * Lets the grid ask the adapter how many spans each position occupies.
 */
final class GoodsPickerTabsPresenter extends SpanSizeLookup {
    private final FaveGoodsPickerAdapter adapter;

    public GoodsPickerTabsPresenter(FaveGoodsPickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        return this.adapter.getSpanSize(position);
    }
}
