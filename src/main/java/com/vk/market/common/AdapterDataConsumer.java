/*
 * Forwards provider results to a goods adapter: replaceItems sets the adapter's whole list, while
 * appendItems passes a further batch to addItems.
 */
package com.vk.market.common;

import java.util.List;

public final class AdapterDataConsumer<T extends GoodViewModel> implements GoodsDataSink<T> {
    private final BaseGoodsAdapter<T, ?> adapter;

    public AdapterDataConsumer(BaseGoodsAdapter<T, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void replaceItems(List<? extends T> items) {
        this.adapter.setItems(items);
    }

    @Override
    public void appendItems(List<? extends T> items) {
        this.adapter.addItems(items);
    }
}
